/*
 * Writes debug and error lines to the Android log. Each call reads DebugConfig.enabled afresh, so
 * a change to the flag affects the very next line.
 */
package color.notes.note.pad.book.reminder.app.utils.debug;

import android.util.Log;

/**
 * Logs only while DebugConfig.enabled is on.
 */
public class AppLogger {

    public static void d(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs the whole stack trace as one error entry under a fixed tag, so the caller passes no
     * tag.
     */
    public static void error(Throwable e) {
        if (DebugConfig.enabled) {
            Log.e("app-error", Log.getStackTraceString(e));
        }
    }
}
