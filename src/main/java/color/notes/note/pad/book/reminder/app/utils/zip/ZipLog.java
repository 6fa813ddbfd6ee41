/*
 * Debug logging for zip operations under tag ZipLog, silent until config(true) sets the shared
 * static flag.
 */
package color.notes.note.pad.book.reminder.app.utils.zip;

import android.util.Log;

final class ZipLog {

    private static final String TAG = "ZipLog";
    private static boolean DEBUG = false;

    static void config(boolean debug) {
        DEBUG = debug;
    }

    static void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

}
