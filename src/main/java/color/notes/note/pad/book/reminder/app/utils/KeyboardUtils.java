/*
 * On every global layout pass, compares the root view height with the bottom of the visible frame
 * and reports the keyboard open when the gap is above 15%: a 2000 px root with bottom 1600 gives
 * 400 > 300, so true.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.graphics.Rect;
import android.view.View;

public class KeyboardUtils {

    public interface VisibilityChangeListener {

        void onVisibilityChange(boolean visible);
    }

    public static void addKeyboardVisibilityListener(View root, VisibilityChangeListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int heightDiff = root.getRootView().getHeight() - (r.bottom);
            // The listener is called on every layout pass, not only on changes, so the same value
            // can repeat.
            listener.onVisibilityChange(heightDiff > root.getRootView().getHeight() * 0.15);
        });
    }
}
