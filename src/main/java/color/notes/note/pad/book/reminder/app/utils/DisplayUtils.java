/*
 * Converts between dp and pixels using the application's display density, and reports the
 * display's longer pixel dimension.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

public class DisplayUtils {
    public static int dp2Px(int dp) {
        float scale = ApplicationEx.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(float px) {
        float scale = ApplicationEx.getInstance().getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10 dp.
        return (int) (px / scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Returns the larger of width and height, which is the long edge in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
