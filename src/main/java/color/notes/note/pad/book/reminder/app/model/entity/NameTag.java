/*
 * Holds one public name string, set by the constructor and writable afterwards.
 */
package color.notes.note.pad.book.reminder.app.model.entity;

public class NameTag {
    public String name;

    public NameTag(String name) {
        this.name = name;
    }
}
