/*
 * Receives every state change, progress tick and buffering update that AudioPlayer reports; all
 * calls but onGetMaxDuration pass the player, and most also pass the source.
 */
package color.notes.note.pad.book.reminder.app.utils.media;

public interface PlayerCallback {
    void onError(Object dataSource, AudioPlayer player);

    void onPlaying(Object dataSource, AudioPlayer player);

    void onPause(Object dataSource, AudioPlayer player);

    void onStop(Object dataSource, AudioPlayer player);

    void onFinished(Object dataSource, AudioPlayer player);

    void onSeeking(Object dataSource, AudioPlayer player);

    void onProgress(int progress, Object dataSource, AudioPlayer player);

    void onBufferingUpdate(int percent, AudioPlayer player);

    /**
     * max is the duration MediaPlayer reports once preparation finishes, before playback starts.
     */
    void onGetMaxDuration(int max);
}
