/*
 * Holds four boolean switches, all true by default, plus an int media value that defaults to 100.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCFcu implements Serializable {
    /**
     * The only non-boolean field. Its default of 100 applies whenever a parsed source omits it.
     */
    public int media = 100;
    public boolean icon = true;
    public boolean title = true;
    public boolean body = true;
    public boolean cta = true;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("media: ").append(media).append(", ");
        buffer.append("icon: ").append(icon).append(", ");
        buffer.append("title: ").append(title).append(", ");
        buffer.append("body: ").append(body).append(", ");
        buffer.append("cta: ").append(cta).append(", ");
        return buffer.toString();
    }
}
