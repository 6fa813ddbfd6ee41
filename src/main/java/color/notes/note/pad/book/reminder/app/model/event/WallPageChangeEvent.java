/*
 * Carries no data; the type alone signals that the wall page changed.
 */
package color.notes.note.pad.book.reminder.app.model.event;

public class WallPageChangeEvent {
}
