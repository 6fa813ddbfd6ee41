/*
 * Returns the device maker's name as the platform build reports it.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.os.Build;

public class ManufacturerInfo {

    public static String getName() {
        return Build.MANUFACTURER;
    }
}
