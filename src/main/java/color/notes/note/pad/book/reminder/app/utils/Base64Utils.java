/*
 * Converts bytes to Base64 text and back with the Android codec, writing the text as a single line
 * with no breaks.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
