/*
 * Carries no data; the type alone signals that the labels changed.
 */
package color.notes.note.pad.book.reminder.app.model.entity;

public class LabelsUpdateEvent {
}
