/*
 * Tests whether a touch lies below a view's bottom edge.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.stars;

import android.view.MotionEvent;
import android.view.View;

/**
 * description：触摸
 */

public class TouchHelper {

    //判断手指的点击位置是否超过星星的高度
    public static boolean isTouchOutsideInitialPosition(MotionEvent event, View buttonView) {
        // Strictly greater, so a touch exactly on the edge counts as inside.
        return event.getY() > buttonView.getY() + buttonView.getHeight();
    }
}
