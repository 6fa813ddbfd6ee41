/*
 * Builds one ad placement from builder settings. The constructor resolves each network's ad id for
 * the location, wires a view inflater and a MixAdLoader with three listeners, then replaces the
 * priority with an Admob-only list. loadAd starts the fetch. MixAdLoader reports back through the
 * listeners, which attach a filled ad to the container and forward click and shown events to the
 * caller's AdCallback. Facebook impressions look up per-location parameters from AqcAdConfig.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.control.model.SCAqcAd;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.mopub.test.manager.TestManager;

/**
 * One ad placement: AdViewInflater renders the ad and MixAdLoader fetches it, with ad ids resolved
 * per location. Call destroy() when the placement goes away.
 */
public class AdLoader {
    /**
     * destroy sets mixAdLoader, adViewInflater, container and adCallback to null but keeps
     * location.
     */
    MixAdLoader mixAdLoader;
    AdViewInflater adViewInflater;
    ViewGroup container;
    AdCallback adCallback;
    String location;

    /**
     * The Facebook, Admob native, Admob banner and Mopub ids go through AdIdManager with a
     * per-location default, and the Mopub default comes from TestManager. The two secondary Admob
     * ids come straight from the AdIds base ids and are never replaced by server ids.
     */
    private AdLoader(AdLoaderBuilder builder) {
        container = builder.container;
        // The Facebook click controller is created from the same location that keys the ids.
        adViewInflater = new AdViewInflater.Builder().setContext(builder.context)
                .setBaseLayoutResId(builder.baseLayoutResId)
                .setAdmobLayoutResId(builder.admobLayoutResId)
                .setFacebookLayoutResId(builder.facebookLayoutResId)
                .setFbAdClickController(AdLayoutConfig.create(builder.location))
                .admobAnimated(builder.admobAnimated)
                .build();
        this.adCallback = builder.adCallback;
        this.location = builder.location;
        String fbNativeId = AdIdManager.getInstance().getAdId(builder.location, AdSource.AdType.Facebook,
                AdIds.defaultFacebookId(builder.location));
        String admobNativeId = AdIdManager.getInstance().getAdId(builder.location, AdSource.AdType.Admob,
                AdIds.defaultAdmobId(builder.location));
        String admobNativeId2 = AdIds.getAdmobBaseId(builder.location);
        String admobBannerId = AdIdManager.getInstance().getAdId(builder.location, AdSource.AdType.AdmobBanner,
                AdIds.defaultAdmobBannerId(builder.location));
        String admobBannerId2 = AdIds.getAdmobBannerBaseId(builder.location);
        String mopubId = AdIdManager.getInstance().getAdId(builder.location, AdSource.AdType.Mopub, TestManager.getInstance(ApplicationEx
                .getInstance()).getMopubId
                (builder.location));

        mixAdLoader = new MixAdLoader.Builder()
                .setContext(builder.context)
                .setFbNativeID(fbNativeId)
                .setAdmobNativeId(admobNativeId)
                .setAdmobNativeId2(admobNativeId2)
                .setAdmobBannerId(admobBannerId)
                .setAdmobBannerId2(admobBannerId2)
                .setMopubID(mopubId)
                .setLocation(builder.location)
                .setAdmobBannerSize(builder.admobBannerSize)
                .setFillListener(fillListener)
                .setMixAdListener(mixAdListener)
                .setFbAdImpressListener(fbImpressListener)
                .build();

        // Overrides MixAdLoader's ordering with the Admob-only list from AdNetworkConfig.
        mixAdLoader.setDefaultPriority(AdNetworkConfig.admobNetworks);
    }

    /**
     * Field initializers run before the constructor body, so this listener and the two below are
     * already set when the constructor hands them to the MixAdLoader builder, despite being
     * declared later.
     */
    MixAdLoader.FillListener fillListener = new MixAdLoader.FillListener() {
        @Override
        public void fillAd(Object nativeAd) {
            // adViewInflater and container are null after destroy(), so a late fill is dropped
            // instead of touching a released view.
            if (adViewInflater != null && container != null && nativeAd != null) {
                adViewInflater.attachAd(nativeAd, container);
                // The shown callback fires only after the ad has been attached to the container.
                if (adCallback != null) {
                    adCallback.onAdShown(nativeAd, container);
                }
            }
        }
    };

    MixAdLoader.ClickListener mixAdListener = new MixAdLoader.ClickListener() {
        @Override
        public void onAdClicked() {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }
    };

    /**
     * Non-Facebook impressions are ignored. The lookup uses location, which destroy does not
     * clear. A null result skips the fast-click values, which are read and logged when debug
     * output is on.
     */
    MixAdLoader.ImpressionListener fbImpressListener = new MixAdLoader.ImpressionListener() {
        @Override
        public void onAdImpressed(Object ad) {
            if (AdViewInflater.isFacebookAd(ad)) {
                SCAqcAd param = AqcAdConfig.getInstance().getAqcAd(location, AdSource.AdType
                        .Facebook);
                if (DebugConfig.enabled) Log.v("ad-tag-aqc", "getParam: " + location + ", param: "
                        + (param != null ? param.toString() : "null"));
                if (param != null) {
                    boolean enFastClickCtrl = param.en_fclk_ctrl;
                    long clickDelayTime = param.fclk_dl_tm;
                    if (DebugConfig.enabled) Log.v("ad-tag-aqc", "enFastClickCtrl: " +
                            enFastClickCtrl + ", clickDelayTime: " + clickDelayTime + ", location: " +
                            location);
                }
            }
        }
    };

    /**
     * Does nothing after destroy, since mixAdLoader is then null.
     */
    public void loadAd() {
        if (mixAdLoader != null) {
            mixAdLoader.load();
        }
    }

    /**
     * Releases both helpers before dropping the references. A second call finds the fields null
     * and does nothing.
     */
    public void destroy() {
        if (mixAdLoader != null) {
            mixAdLoader.destroy();
        }
        if (adViewInflater != null) {
            adViewInflater.destroy();
        }
        mixAdLoader = null;
        adViewInflater = null;
        container = null;
        adCallback = null;
    }

    /**
     * Holds the settings that the AdLoader constructor reads once. Layout ids that are not set
     * stay 0 and references that are not set stay null.
     */
    public static class AdLoaderBuilder {
        Context context;
        ViewGroup container;
        boolean admobAnimated;
        AdCallback adCallback;

        int baseLayoutResId;
        int admobLayoutResId;
        int facebookLayoutResId;

        String location;
        com.google.android.gms.ads.AdSize admobBannerSize;

        public AdLoader build() {
            return new AdLoader(this);
        }

        public AdLoaderBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AdLoaderBuilder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public AdLoaderBuilder setAdmobLayoutResource(int res) {
            this.admobLayoutResId = res;
            return this;
        }

        /**
         * The location keys every id lookup, the click controller and the Facebook parameter
         * lookup.
         */
        public AdLoaderBuilder setLocation(String loc) {
            this.location = loc;
            return this;
        }

        public AdLoaderBuilder setAdmobBannerSize(com.google.android.gms.ads.AdSize size) {
            this.admobBannerSize = size;
            return this;
        }

        public AdLoaderBuilder setAdCallback(AdCallback adCallback) {
            this.adCallback = adCallback;
            return this;
        }

        public AdLoaderBuilder admobAnimated(boolean admobAnimated) {
            this.admobAnimated = admobAnimated;
            return this;
        }

    }
}
