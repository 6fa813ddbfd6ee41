/*
 * String tags compared as whole strings; FROM_AUDIO_NOTIFY and fromAudioNotify hold the same
 * value, so either name matches.
 */
package color.notes.note.pad.book.reminder.app.ui.page;

public class FromSources {
    public static final String fromPick = "from_pick";
    public static final String fromScan = "from_scan";
    public static final String fromAlbum = "from_album";
    public static final String fromAudioNotify = "from_audio_notify";
    public static final String FROM_AUDIO_NOTIFY = fromAudioNotify;
}
