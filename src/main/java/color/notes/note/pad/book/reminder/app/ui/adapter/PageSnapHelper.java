package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

/**
 * All snap calculations are handed to a PageSnapDelegate, which snaps items to the edge that its
 * gravity names (the first argument, e.g. Gravity.TOP).
 */
public class PageSnapHelper extends LinearSnapHelper {

    private final PageSnapDelegate pageSnapDelegate;

    public PageSnapHelper(int gravity) {
        // The default keeps a list scrolled to its far end there and has no snap listener.
        this(gravity, false, null);
    }

    public PageSnapHelper(int gravity, boolean snapLastItem, OnSnapListener listener) {
        this.pageSnapDelegate = new PageSnapDelegate(gravity, snapLastItem, listener);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The delegate is bound to the RecyclerView before the superclass attach runs.
        pageSnapDelegate.attachToRecyclerView(recyclerView);

        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return pageSnapDelegate.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return pageSnapDelegate.findSnapView(layoutManager);
    }

    public interface OnSnapListener {
        void onSnap(int index);
    }
}
