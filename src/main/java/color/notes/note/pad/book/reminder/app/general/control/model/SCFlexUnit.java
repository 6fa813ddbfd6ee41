/*
 * Holds one settings entry of one boolean and seven ints. Its only constructor takes seven values
 * and sets dct to 0. toString prints all eight fields.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCFlexUnit implements Serializable {

    public boolean ea;
    public int dlh;
    public int itm;
    public int pc;
    public int cldlmm;
    public int clp;
    public int rsd;
    public int dct;

    /**
     * There is no no-arg constructor, so Gson builds a parsed instance without running this one.
     * Fields absent from that JSON then read 0 or false, not the values SCFlex passes in.
     */
    public SCFlexUnit(boolean ea, int dlh, int itm, int pc, int cldlmm, int clp, int rsd) {
        this.ea = ea;
        this.dlh = dlh;
        this.itm = itm;
        this.pc = pc;

        this.cldlmm = cldlmm;
        this.clp = clp;
        this.rsd = rsd;
        // dct is not a parameter, so every instance built here starts at 0.
        this.dct = 0;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ea: ").append(ea).append(", ");
        buffer.append("dlh: ").append(dlh).append(", ");
        buffer.append("itm: ").append(itm).append(", ");
        buffer.append("pc: ").append(pc).append(", ");
        buffer.append("cldlmm: ").append(cldlmm).append(", ");
        buffer.append("clp: ").append(clp).append(", ");
        buffer.append("rsd: ").append(rsd).append(", ");
        // The last field ends with a single space instead of ", ".
        buffer.append("dct: ").append(dct).append(" ");
        return buffer.toString();
    }
}
