package color.notes.note.pad.book.reminder.app.utils.zip;

/**
 * Reports the start, progress in percent and outcome of a zip operation.
 */
public interface IZipCallback {
    void onStart();
    void onProgress(int percent);
    void onFinish(boolean success);
}
