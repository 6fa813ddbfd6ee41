package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen list's snapping: a scroll comes to rest with the first mostly visible row at the
 * top, and the listener hears that row.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSnapHelperTest {

    @Test
    public void aScrollSettlesWithTheFirstMostlyVisibleRowAtTheTop() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        List<Integer> snapped = new ArrayList<>();
        new PageSnapHelper(Gravity.TOP, false, snapped::add).attachToRecyclerView(list);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 300));

        scroll(list, 130);
        assertEquals(100, list.computeVerticalScrollOffset());
        scroll(list, 60);
        assertEquals(200, list.computeVerticalScrollOffset());
        assertEquals(2, snapped.size());
        assertEquals(1, (int) snapped.get(0));
        assertEquals(2, (int) snapped.get(1));

        // the end of the list stays in view: the last row is not pulled up to the top
        scroll(list, 1000);
        assertEquals(700, list.computeVerticalScrollOffset());
    }

    private static void scroll(RecyclerView list, int dy) {
        list.smoothScrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
