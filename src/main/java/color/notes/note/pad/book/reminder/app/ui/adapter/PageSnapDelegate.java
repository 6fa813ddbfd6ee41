/*
 * Picks which child of a LinearLayoutManager list to align, works out how far to scroll to align
 * it, and reports the position once the list settles. findSnapView chooses the child.
 * calculateDistanceToFinalSnap measures that child's offset from the padded edge. The scroll
 * listener calls findSnapView again when scrolling goes idle. lastSnapPosition is the only state
 * that changes, and it lets the listener drop repeats.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snap rules of PageSnapHelper. Gravity TOP or START snaps the first item that is mostly visible
 * to the start of the list, BOTTOM or END the last one to the end. Unless snapLastItem is set, a
 * list scrolled to its far end stays there. The listener hears the snapped position once the
 * scroll settles.
 */
public class PageSnapDelegate {

    private final boolean snapToStart;
    private final boolean snapLastItem;
    private final PageSnapHelper.OnSnapListener listener;
    /**
     * Last position passed to the listener; settling again on the same position is not reported.
     */
    private int lastSnapPosition = RecyclerView.NO_POSITION;

    public PageSnapDelegate(int gravity, boolean snapLastItem, PageSnapHelper.OnSnapListener listener) {
        // Any other gravity, such as BOTTOM or END, snaps to the end edge.
        this.snapToStart = gravity == Gravity.TOP || gravity == Gravity.START || gravity == Gravity.LEFT;
        this.snapLastItem = snapLastItem;
        this.listener = listener;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null || listener == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Only a settled scroll is checked; drags and flings still in progress are
                // ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getLayoutManager() == null) {
                    return;
                }
                View snapView = findSnapView(rv.getLayoutManager());
                // findSnapView may return null, for example at the far end when snapLastItem is
                // false; that gives NO_POSITION and no callback.
                int position = snapView == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(snapView);
                if (position != RecyclerView.NO_POSITION && position != lastSnapPosition) {
                    lastSnapPosition = position;
                    listener.onSnap(position);
                }
            }
        });
    }

    /**
     * Returns {x, y}. Each axis the layout can scroll gets the target's offset from its snap edge,
     * and the other axis stays 0.
     */
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, helper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, helper(layoutManager));
        }
        return out;
    }

    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getChildCount() == 0) {
            return null;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = helper(layoutManager);
        int last = llm.getItemCount() - 1;
        if (snapToStart) {
            // When the final item is already fully shown, no start snap is made, so the list can
            // rest at its end.
            if (!snapLastItem && llm.findLastCompletelyVisibleItemPosition() == last) {
                return null;
            }
            int first = llm.findFirstVisibleItemPosition();
            View child = llm.findViewByPosition(first);
            if (child == null) {
                return null;
            }
            // mostly visible: at least half of it lies below the start edge
            int visible = helper.getDecoratedEnd(child) - helper.getStartAfterPadding();
            // Example: a 200px item whose end is 120px past the start edge gives 240 >= 200, so it
            // snaps; at 80px, 160 < 200 and the next item is used. The final item is kept because
            // there is no next one.
            if (visible * 2 >= helper.getDecoratedMeasurement(child) || first == last) {
                return child;
            }
            return llm.findViewByPosition(first + 1);
        }
        // Mirror of the start case: with item 0 fully visible, the list stays at its beginning.
        if (!snapLastItem && llm.findFirstCompletelyVisibleItemPosition() == 0) {
            return null;
        }
        int lastVisible = llm.findLastVisibleItemPosition();
        View child = llm.findViewByPosition(lastVisible);
        if (child == null) {
            return null;
        }
        int visible = helper.getEndAfterPadding() - helper.getDecoratedStart(child);
        if (visible * 2 >= helper.getDecoratedMeasurement(child) || lastVisible == 0) {
            return child;
        }
        return llm.findViewByPosition(lastVisible - 1);
    }

    /**
     * Positive when the target sits past the snap edge. Example: a start padding of 16 and a
     * target starting at 216 give 200 to scroll forward.
     */
    private int distance(View targetView, OrientationHelper helper) {
        if (snapToStart) {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollVertically() ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
    }
}
