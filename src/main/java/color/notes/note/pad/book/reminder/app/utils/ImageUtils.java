/*
 * Writes bitmaps to disk by compressing them in memory, then writing the bytes to a file whose
 * parent folders are created on demand. saveImagePrivateDir names the file after the current time
 * in milliseconds and returns a file Uri for it.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    public static File saveBitmap(Bitmap bm, String fileName) {
        File file = new File(fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compressed as JPEG at the maximum quality of 100, whatever extension the file name
            // has.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(baos.toByteArray());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The File is returned even when writing failed, so this value does not show whether the
        // save succeeded.
        return file;
    }

    public static Uri saveImagePrivateDir(Context context, Bitmap bm) {
        String path = FileDirUtils.getExternalDir(context) + File.separator + System.currentTimeMillis() + ".png";
        File file = saveBitmap(bm, path);
        return Uri.fromFile(file);
    }
}
