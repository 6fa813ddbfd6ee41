/*
 * Finds the server aqc settings for a location and ad type. It returns the first entry whose
 * location matches and hands back its Facebook, AdMob or AdMob banner settings, or null otherwise.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.general.ServerConfigs;
import color.notes.note.pad.book.reminder.app.general.control.model.SCAqc;
import color.notes.note.pad.book.reminder.app.general.control.model.SCAqcAd;

import java.util.List;

/**
 * Description:
 * looks up the server aqc settings of an ad type at a location
 */
public class AqcAdConfig {

    public static AqcAdConfig instance;
    public static AqcAdConfig getInstance() {
        synchronized (AqcAdConfig.class) {
            if (null == instance) {
                instance = new AqcAdConfig();
            }
        }
        return instance;
    }

    public SCAqcAd getAqcAd(String location, AdSource.AdType adType) {
        List<SCAqc> sc_aqcs = ServerConfigs.serverConfig().sc_aqc;

        // The first entry with a matching location decides the result; later entries with the same
        // location are never reached.
        for (SCAqc aqcConfig : sc_aqcs) {
            if (TextUtils.equals(aqcConfig.location, location)) {
                if (adType == AdSource.AdType.Facebook) {
                    return aqcConfig.facebook;
                }  else if (adType == AdSource.AdType.Admob) {
                    return aqcConfig.admob;
                } else if (adType == AdSource.AdType.AdmobBanner) {
                    return aqcConfig.admobBanner;
                } else {
                    // AdmobInst and Mopub have no settings field here, so they always get null,
                    // even when the location matches.
                    return  null;
                }
            }
        }

        return null;
    }
}
