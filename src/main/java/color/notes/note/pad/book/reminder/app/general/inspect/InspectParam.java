/*
 * Plain holder that Gson fills from one location's JSON object; keys that are missing keep the
 * defaults below.
 */
package color.notes.note.pad.book.reminder.app.general.inspect;

/**
 * The inspect settings of one location: whether its ads are on, and how many hours after the
 * first server sync they may start.
 */
public class InspectParam {
    public boolean enable = false;
    public long delay = 0;
}
