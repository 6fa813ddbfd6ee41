package color.notes.note.pad.book.reminder.app.utils.debug;

/**
 * Static flag read at each log call, so changing it takes effect at once.
 */
public class DebugConfig {
    public static boolean enabled = false;// true: enables debug logging
}
