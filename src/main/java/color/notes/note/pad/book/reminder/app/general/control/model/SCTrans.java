/*
 * Holds an int st (default 2), two strings that start empty and a list of strings that starts
 * empty. toString prints all four fields.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SCTrans implements Serializable{

    public int st = 2;
    public String awid = "";
    public String awsk = "";
    public List<String> ggcfg = new ArrayList<>();

    @Override
    public String toString() {
        StringBuilder bf = new StringBuilder();
        bf.append("st: ").append(st).append(", ");
        bf.append("awid: ").append(awid).append(", ");
        bf.append("awsk: ").append(awsk).append(", ");
        // The list prints through List.toString, as "[a, b]".
        bf.append("ggcfg: ").append(ggcfg.toString()).append(", ");
        return bf.toString();
    }
}
