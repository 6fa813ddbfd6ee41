/*
 * Returns absolute paths of the app-specific external folders "ColorNoteImage" and
 * "ColorNoteHtml", which getExternalFilesDir creates when absent.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;

/**
 * 文件目录工具类
 */
public class FileDirUtils {

    public static String getExternalDir(Context context) {
        return context.getExternalFilesDir("ColorNoteImage").getAbsolutePath();
    }

    public static String getExternalHtmlDir(Context context) {
        return context.getExternalFilesDir("ColorNoteHtml").getAbsolutePath();
    }
}
