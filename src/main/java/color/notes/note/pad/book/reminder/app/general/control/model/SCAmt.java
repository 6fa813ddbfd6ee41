/*
 * Holds a set of boolean switches as public fields that callers read and write directly. toString
 * prints each one as "name: value" for logging.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCAmt implements Serializable {

    public boolean en_es_ad = false;
    public boolean en_cn_ad = false;
    public boolean en_cn_inst_ad = false;
    public boolean en_sp_inst_ad = false;
    public boolean en_lc_inst_ad = false;
    public boolean en_inpec_ad = false;
    public boolean en_ma_ex_ad = false;
    public boolean en_inpec_inst_ad = false;
    /**
     * Unlike the eight flags above, this one defaults to true, so it stays on when a parsed source
     * leaves its key out.
     */
    public boolean en_fl_inpec_t2 = true;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("en_es_ad: ").append(en_es_ad).append(", ");
        buffer.append("en_cn_ad: ").append(en_cn_ad).append(", ");
        buffer.append("en_cn_inst_ad: ").append(en_cn_inst_ad).append(", ");
        buffer.append("en_sp_inst_ad: ").append(en_sp_inst_ad).append(", ");
        buffer.append("en_lc_inst_ad: ").append(en_lc_inst_ad).append(", ");
        buffer.append("en_inpec_ad: ").append(en_inpec_ad).append(", ");
        buffer.append("en_ma_ex_ad: ").append(en_ma_ex_ad).append(", ");
        buffer.append("en_inpec_inst_ad: ").append(en_inpec_inst_ad).append(", ");
        buffer.append("en_fl_inpec_t2: ").append(en_fl_inpec_t2).append(", ");
        // Every pair, including the last, is followed by ", ", so the text always ends with a
        // trailing separator.
        return buffer.toString();
    }
}
