/*
 * Holds the esp_ settings: two booleans that start false, one that starts true, a long delay and
 * two ints. toString prints all six fields.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCEsp implements Serializable {

    /**
     * Gson uses this no-arg constructor, so the field initializers below run and keys missing from
     * the JSON keep these defaults.
     */
    public SCEsp() {
    }

    public boolean esp_def_on = false;
    public boolean esp_blank_clk_ccb = false;
    public long esp_close_dly_mm = 800;
    public int esp_ad_rf_minus = 2;
    public boolean esp_en_anim = true;
    /**
     * Defaults to 0, unlike the other numeric fields here, which start non-zero.
     */
    public int esp_vw_sz = 0;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("esp_def_on: ").append(esp_def_on).append(", ");
        buffer.append("esp_blank_clk_ccb: ").append(esp_blank_clk_ccb).append(", ");
        buffer.append("esp_close_dly_mm: ").append(esp_close_dly_mm).append(", ");
        buffer.append("esp_ad_rf_minus: ").append(esp_ad_rf_minus).append(", ");
        buffer.append("esp_en_anim: ").append(esp_en_anim).append(", ");

        buffer.append("esp_vw_sz: ").append(esp_vw_sz).append(", ");
        return buffer.toString();
    }
}
