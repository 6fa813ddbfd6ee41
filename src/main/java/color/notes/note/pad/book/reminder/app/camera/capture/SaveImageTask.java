/*
 * Writes one Bitmap to a given file as a JPEG on a background thread, then has the media scanner
 * index that file and passes the saved path to a listener. doInBackground takes the first bitmap
 * given to execute, and saveBitmap replaces any existing file, compresses at quality 100 and
 * returns the path, or null on failure. onPostExecute skips scanning on null, so the listener
 * hears only of files that were written and scanned.
 */
package color.notes.note.pad.book.reminder.app.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Bitmap, Integer, String> {
    private File file;
    private Context context;
    private SaveImageTask.OnSavedListener listener;

    public SaveImageTask(Context context, File file, SaveImageTask.OnSavedListener listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String path) {
        // A null path means either no file was set or the write threw; neither case reaches the
        // scanner or the listener.
        if (path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            if (listener != null) {
                                listener.onSaved(path);
                            }
                        }
                    });
        }
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        if (this.file == null) {
            return null;
        }
        return saveBitmap(bitmaps[0]);
    }

    /**
     * 保存Bitmap到File中。
     */
    private String saveBitmap(Bitmap bitmap) {
        if (this.file.exists()) {
            this.file.delete();
        }
        // The stream is closed even when a write step throws.
        try (FileOutputStream out = new FileOutputStream(this.file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // After a successful write the bitmap is recycled, so callers must not draw it again
            // once the task has run.
            bitmap.recycle();
            return this.file.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface OnSavedListener {
        void onSaved(String url);
    }

}
