/*
 * Holds a master switch, two further booleans, an int pcim and nine named SCFlexUnit entries. Each
 * entry is built with its own defaults through SCFlexUnit's seven-argument constructor. With the
 * no-arg constructor present, Gson keeps these defaults for any unit or key the JSON omits.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCFlex implements Serializable {

    /**
     * Lets Gson construct instances through this constructor so that the field initializers run.
     */
    public SCFlex() {
    }

    public boolean sw = false;
    public boolean blk_bak = true;
    public boolean blk_hm = true;

    public int pcim = 30;

    /**
     * Arguments map in order to ea, dlh, itm, pc, cldlmm, clp and rsd. For ab that gives ea false,
     * dlh 12, itm 120, pc -1, cldlmm 4000, clp 0, rsd -1, and dct 0. The units differ only in dlh
     * (4, 6, 8, 12 or 16) and itm (0, 30, 120 or 180).
     */
    public SCFlexUnit ab = new SCFlexUnit(false, 12, 120, -1, 4000, 0, -1);
    public SCFlexUnit ac = new SCFlexUnit(false, 6, 30, -1, 4000, 0, -1);
    public SCFlexUnit br = new SCFlexUnit(false, 4, 0, -1, 4000, 0, -1);
    public SCFlexUnit bs = new SCFlexUnit(false, 8, 120, -1, 4000, 0, -1);
    public SCFlexUnit cs = new SCFlexUnit(false, 6, 30, -1, 4000, 0, -1);
    public SCFlexUnit dw = new SCFlexUnit(false, 16, 180, -1, 4000, 0, -1);
    public SCFlexUnit ec = new SCFlexUnit(false, 4, 0, -1, 4000, 0, -1);
    public SCFlexUnit nm = new SCFlexUnit(false, 12, 120, -1, 4000, 0, -1);
    public SCFlexUnit ws = new SCFlexUnit(false, 4, 0, -1, 4000, 0, -1);

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Of the top-level scalars, only sw and pcim are printed. blk_bak and blk_hm do not appear
        // in the output.
        buffer.append("sw: ").append(sw).append(", ");

        buffer.append("pcim: ").append(pcim).append(", ");

        buffer.append("ab: { ").append(ab.toString()).append(" }, ");
        buffer.append("ac: { ").append(ac.toString()).append(" }, ");
        buffer.append("br: { ").append(br.toString()).append(" }, ");
        buffer.append("bs: { ").append(bs.toString()).append(" }, ");
        buffer.append("cs: { ").append(cs.toString()).append(" }, ");
        buffer.append("dw: { ").append(dw.toString()).append(" }, ");
        buffer.append("ec: { ").append(ec.toString()).append(" }, ");
        buffer.append("nm: { ").append(nm.toString()).append(" }, ");
        buffer.append("ws: { ").append(ws.toString()).append(" }, ");
        return buffer.toString();
    }
}
