/*
 * Exposes the main activity class as a shared, reassignable static, and names an activity by its
 * runtime class's simple name, giving "none" for null or on any failure.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.Activity;

import color.notes.note.pad.book.reminder.app.ui.activity.MainActivity;

/**
 * Activities 工具类
 */
public class ActivityUtils {

    public static Class<? extends Activity> mainActivityClass = MainActivity.class;

    /**
     * 获取Activity的Page Name
     */
    public static String getPageName(Activity activity) {
        try {
            return activity != null ? activity.getClass().getSimpleName() : "none";
        } catch (Exception e) {
            return "none";
        }
    }
}
