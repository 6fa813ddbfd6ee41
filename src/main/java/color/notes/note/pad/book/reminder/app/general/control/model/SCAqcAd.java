/*
 * Holds two flag-and-value pairs, each value being a long that goes with the flag above it. Both
 * flags start false.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCAqcAd implements Serializable {

    public boolean en_fclk_ctrl = false;
    /**
     * Default 2000, read alongside en_fclk_ctrl. The unit is not stated in this code.
     */
    public long fclk_dl_tm = 2000;

    public boolean en_ad_ke = false;
    /**
     * Default 3000, paired with en_ad_ke.
     */
    public long ad_ke_tm = 3000;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("en_fclk_ctrl: ").append(en_fclk_ctrl).append(", ");
        buffer.append("fclk_dl_tm: ").append(fclk_dl_tm).append(", ");
        buffer.append("en_ad_ke: ").append(en_ad_ke).append(", ");
        buffer.append("ad_ke_tm: ").append(ad_ke_tm).append(", ");
        return buffer.toString();
    }
}
