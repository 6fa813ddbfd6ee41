/*
 * Classifies a loaded ad object by class checks, so fill callbacks can record which network filled
 * a slot.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.mobileads.MoPubView;

/**
 * The network a loaded ad object comes from; null for anything else.
 */
public class AdTypes {

    /**
     * AdView maps to AdmobBanner and all three AdMob native formats map to Admob; null fails every
     * instanceof test and returns null.
     */
    public static AdSource.AdType getAdType(Object ad) {
        if (ad instanceof MoPubView) {
            return AdSource.AdType.Mopub;
        } else if (ad instanceof AdView) {
            return AdSource.AdType.AdmobBanner;
        } else if (ad instanceof NativeAdBase) {
            return AdSource.AdType.Facebook;
        } else if (ad instanceof NativeAppInstallAd || ad instanceof NativeContentAd
                || ad instanceof UnifiedNativeAd) {
            return AdSource.AdType.Admob;
        }
        return null;
    }
}
