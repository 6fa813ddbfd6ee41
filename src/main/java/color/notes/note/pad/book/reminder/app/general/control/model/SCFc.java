/*
 * Pairs a location string with an SCFcu control block. toString prints both.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCFc implements Serializable {

    public SCFc() {
    }

    public String loc = "";
    /**
     * Starts non-null with SCFcu's defaults, so callers can read its fields without a null check
     * unless parsed JSON sets it to null.
     */
    public SCFcu control = new SCFcu();

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("loc: ").append(loc).append(", ");
        buffer.append("control: ").append(control).append(", ");
        return buffer.toString();
    }
}
