package color.notes.note.pad.book.reminder.app.utils.zip;

/**
 * Reports the start, progress by index and outcome of a zip operation.
 */
public interface IZipCallback {
    void onStart();
    void onProgress(int index);
    void onFinish(boolean success);
}
