/*
 * Answers, per part of a native ad, whether that part takes clicks at one location. create() looks
 * up the server entry once and keeps its SCFcu. The getters then only read that SCFcu, except
 * inMediaRatio, which draws a new random number on every call.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.general.ServerConfigs;
import color.notes.note.pad.book.reminder.app.general.control.model.SCFc;
import color.notes.note.pad.book.reminder.app.general.control.model.SCFcu;

/**
 * Which parts of a Facebook native ad take clicks at one location, from the server's ad_clk
 * list. A location without an entry keeps the SCFcu defaults; the root never takes clicks.
 */
public class AdLayoutConfig {

    private SCFcu control = new SCFcu();

    public AdLayoutConfig() {
    }

    /**
     * Uses the first ad_clk entry whose loc matches.
     */
    public static AdLayoutConfig create(String location) {
        AdLayoutConfig config = new AdLayoutConfig();
        for (SCFc fc : ServerConfigs.serverConfig().ad_clk) {
            // Only the first match counts: a matching entry with a null control also keeps the
            // defaults, and the loop stops there without looking further.
            if (fc != null && TextUtils.equals(fc.loc, location)) {
                if (fc.control != null) {
                    config.control = fc.control;
                }
                break;
            }
        }
        return config;
    }

    public boolean isRootClickable() {
        return false;
    }

    /**
     * media is the percentage of ads whose media view takes clicks; each call draws anew.
     */
    public boolean inMediaRatio() {
        // Math.random() lies in [0,1), so media 30 is true on about 30% of calls; 0 or below never
        // passes, and 100 or above always does.
        return Math.random() * 100 < control.media;
    }

    public boolean isTitleClickable() {
        return control.title;
    }

    public boolean isBodyClickable() {
        return control.body;
    }

    public boolean isIconClickable() {
        return control.icon;
    }

    public boolean isCtaClickable() {
        return control.cta;
    }
}
