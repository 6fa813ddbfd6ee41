/*
 * A Builder fixes the location, unit ids and listeners. load() then rebuilds priorityList from
 * AdSource or the defaults and starts at index 0. loadAtIndex picks an entry and loadByType starts
 * the matching SDK request. Skips and exceptions re-enter loadAtIndex at once; SDK failures
 * re-enter it later from their callbacks. A fill records adType, which later clicks report to
 * clickListener, AdClickTracker and AdKeeper. destroy() ends the loader by dropping the ad,
 * listeners and context.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.StringUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one ad for a location by walking a priority list of network names. Each failure or skipped
 * entry advances attemptIndex and tries the next entry. Running past the end reports onAdError
 * once. The first network that loads hands its object to fillListener.
 */
public class MixAdLoader {

    /**
     * This is only the prefix. The constructor appends location + ")", so log lines read like
     * "ad-tag(MAIN_PAGE)".
     */
    String logTag = "ad-tag(";

    /**
     * Receives the raw SDK object (MoPubView, AdView, a Facebook Ad or one of the AdMob native
     * formats); callers tell them apart with AdTypes.getAdType or instanceof.
     */
    public interface FillListener {
        void fillAd(Object adObject);
    }

    /**
     * Also fires at once from load() when the list is empty, and before load() returns when every
     * entry is skipped synchronously.
     */
    public interface ErrorListener {
        void onAdError();
    }

    /**
     * Only the Facebook path calls this, from onLoggingImpression.
     */
    public interface ImpressionListener {
        void onAdImpressed(Object adObject);
    }

    /**
     * This is the order used by load(). It is refilled on each refresh from the server list, or
     * from defaultPriority when the server gives nothing usable.
     */
    private List<String> priorityList = new ArrayList<>();
    /**
     * Filled only by setDefaultPriority; refreshPriority reads it only when priorityList is empty
     * or holds just "none".
     */
    private List<String> defaultPriority = new ArrayList<>();
    /**
     * Index into priorityList of the entry being tried. load() resets it to 0, and all fallback
     * callbacks share it.
     */
    private int attemptIndex = 0;
    /**
     * When non-null, loadByType uses this value in place of every list entry, so each attempt
     * targets the same network.
     */
    private String testPriority = null;

    /**
     * Key for the server priority lookup and for AdKeeper; it also completes logTag.
     */
    private String location;
    /**
     * The caller's context, used only to build AdMob banner views; the other SDK objects are built
     * on the application instance.
     */
    private Context context;
    /**
     * A null or empty unit id makes loadByType skip that network. admobNativeId and admobBannerId
     * are overwritten by their backups after a first failure.
     */
    private String fbNativeId;
    private String admobNativeId;
    private String admobNativeId2;
    private String mopubId;
    private String admobBannerId;
    private String admobBannerId2;
    private String extraId;
    private int extraInt;
    /**
     * Each listener may be null; every call site checks it before invoking.
     */
    private FillListener fillListener;
    private ErrorListener errorListener;
    private ImpressionListener impressionListener;
    private ClickListener clickListener;
    /**
     * Banner, Facebook and MoPub attempts set this when their request starts, not when it fills,
     * so after a failure it can hold the object of that failed attempt.
     */
    private Object adObject;
    /**
     * Set only when an ad fills. It is null before the first fill, and clicks pass it to
     * AdKeeper.keepAd.
     */
    private AdSource.AdType adType;
    /**
     * The constructor always overwrites this default with the builder's value.
     */
    private AdSize adSize = AdSize.BANNER;
    /**
     * Millisecond time of the latest attempt, written by markLoadTime.
     */
    private long loadTime;
    /**
     * Records the unit id at fill time, because admobNativeId can later be replaced by the backup
     * id after a failure.
     */
    private String loadedNativeId;

    /**
     * Destroys AdMob views and native ads; other ad objects are only dereferenced. Clearing the
     * listeners makes any later SDK callback a no-op.
     */
    public void destroy() {
        if (null != adObject) {
            if (DebugConfig.enabled) Log.d(logTag, "mAdObject not null:"+ adObject.getClass().getSimpleName());

            if (adObject instanceof AdView) {
                ((AdView) adObject).destroy();
            } else if (adObject instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) adObject).destroy();
            } else if (adObject instanceof NativeContentAd) {
                ((NativeContentAd) adObject).destroy();
            } else if (adObject instanceof UnifiedNativeAd) {
                ((UnifiedNativeAd) adObject).destroy();
            }
        }

        // After this a load() would still send requests, but no listener is left to hear the
        // result.
        adObject = null;
        fillListener = null;
        errorListener = null;
        clickListener = null;
        impressionListener = null;
        context = null;
        adSize = null;
    }

    /**
     * Copies the builder's values once, so later Builder calls do not reach this loader.
     */
    private MixAdLoader(Builder builder) {
        location = builder.location;
        fbNativeId = builder.fbNativeId;
        extraId = builder.extraId;
        admobNativeId = builder.admobNativeId;
        admobNativeId2 = builder.admobNativeId2;
        admobBannerId = builder.admobBannerId;
        admobBannerId2 = builder.admobBannerId2;
        mopubId = builder.mopubId;
        extraInt = builder.extraInt;
        context = builder.context;
        fillListener = builder.fillListener;
        errorListener = builder.errorListener;
        clickListener = builder.clickListener;
        impressionListener = builder.impressionListener;
        // A Builder without a size passes null here, overwriting the field default.
        // loadAdmobBanner substitutes AdSize.BANNER for null.
        adSize = builder.adSize;

        // logTag is an instance field, so each loader appends its own location exactly once.
        logTag += location + ")";
    }

    /**
     * Every setter is optional, and an unset id makes that network get skipped. extraId and
     * extraInt have no setter, so they stay null and 0.
     */
    public static class Builder {
        String location;
        Context context;
        String fbNativeId;
        String admobNativeId;
        String admobNativeId2;
        String mopubId;
        String admobBannerId;
        String admobBannerId2;
        String extraId;
        int extraInt;
        FillListener fillListener;
        ErrorListener errorListener;
        ClickListener clickListener;
        AdSize adSize;
        ImpressionListener impressionListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setFillListener(FillListener fillListener) {
            this.fillListener = fillListener;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setFbNativeID(String fbID) {
            this.fbNativeId = fbID;
            return this;
        }

        public Builder setAdmobNativeId(String admobNativeId) {
            this.admobNativeId = admobNativeId;
            return this;
        }

        public Builder setAdmobNativeId2(String admobNativeId2) {
            this.admobNativeId2 = admobNativeId2;
            return this;
        }

        public Builder setAdmobBannerId(String admobBannerId) {
            this.admobBannerId = admobBannerId;
            return this;
        }

        public Builder setAdmobBannerId2(String admobBannerId2) {
            this.admobBannerId2 = admobBannerId2;
            return this;
        }

        public Builder setMopubID(String mopubID) {
            this.mopubId = mopubID;
            return this;
        }

        /**
         * Sets the listener that banner opens, native opens and Facebook clicks report to.
         */
        public Builder setMixAdListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setAdmobBannerSize(AdSize size) {
            this.adSize = size;
            return this;
        }

        public Builder setFbAdImpressListener(ImpressionListener impressionListener) {
            this.impressionListener = impressionListener;
            return this;
        }

        /**
         * Nothing is checked here; with no location the lookup gets null and the tag reads
         * "ad-tag(null)".
         */
        public MixAdLoader build() {
            return new MixAdLoader(this);
        }
    }

    /**
     * A non-empty server list wins. Otherwise the list is rebuilt from defaultPriority, keeping
     * only networks that have an id. Example: defaults [facebook, admob] with only admobNativeId
     * set gives [admob]. Mopub entries in the defaults are never kept.
     */
    private void refreshPriority() {
        try {
            // A null instance leaves the old list untouched and goes straight to the default
            // check.
            AdSource adSource = AdSource.getInstance();
            if (adSource != null) {
                List<String> listServer = adSource.getPriorityList(ApplicationEx.getInstance(), location);
                // A null or empty answer, or an exception, leaves the previous contents in place
                // instead of clearing them.
                if (null != listServer && listServer.size() > 0) {
                    // The server list replaces the whole contents, so its order and any duplicates
                    // are kept exactly as given.
                    priorityList.clear();
                    priorityList.addAll(listServer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DebugConfig.enabled) Log.d(logTag, "listDefault:("+ StringUtils.List2String(priorityList)+ ")" + StringUtils.List2String(defaultPriority));
        // A list holding only "none" is treated like an empty one. The marker is removed and the
        // defaults are appended.
        if (priorityList.size() < 1 || (priorityList.size() == 1 && TextUtils.equals("none", priorityList.get(0)))) {
            if (priorityList.size() == 1 && TextUtils.equals("none", priorityList.get(0))) {
                priorityList.remove(0);
            }

            // Each kept default is added under its canonical typeName, whatever case it was given
            // in. The fallback path never clears priorityList, so the defaults are appended only
            // while it is empty. Once a fallback list exists, later loads reuse it until the
            // server answers. Example: a server answer of [none] with defaults [admob, facebook]
            // and both ids set gives [admob, facebook].
            for (String item : defaultPriority) {
                if (AdSource.isAdType(AdSource.AdType.Admob, item) && !TextUtils.isEmpty(admobNativeId)) {
                    priorityList.add(AdSource.AdType.Admob.typeName);
                } else if (AdSource.isAdType(AdSource.AdType.AdmobBanner, item) && (!TextUtils.isEmpty(admobBannerId) || !TextUtils.isEmpty(admobBannerId2))) {
                    priorityList.add(AdSource.AdType.AdmobBanner.typeName);
                } else if (AdSource.isAdType(AdSource.AdType.Facebook, item) && !TextUtils.isEmpty(fbNativeId)) {
                    priorityList.add(AdSource.AdType.Facebook.typeName);
                }
            }
        }
    }

    public interface ClickListener {
        void onAdClicked();
    }

    /**
     * Null or empty input is ignored and the previous defaults are kept. It only affects loads
     * started after this call.
     */
    public void setDefaultPriority(List<String> listDefault) {
        if (null != listDefault && listDefault.size() > 0) {
            this.defaultPriority.clear();
            this.defaultPriority.addAll(listDefault);
        }
    }

    /**
     * Starts a fresh pass from the first entry of a newly refreshed list.
     */
    public void load() {
        refreshPriority();
        if (DebugConfig.enabled) Log.d(logTag, "list:"+ StringUtils.List2String(priorityList));
        // Reset so a reload after a finished or failed pass starts at the top, not where the last
        // pass stopped.
        attemptIndex = 0;
        // An empty list reports the error at once, without any network request.
        if (priorityList.size() > 0) {
            // Skipped entries recurse synchronously, so a list whose entries are all skipped
            // reaches onAdError before load() returns.
            loadAtIndex(attemptIndex);
        } else {
            if (null != errorListener) {
                // This is the only callback for this load, because no request was sent.
                errorListener.onAdError();
            }
        }
    }

    private void markLoadTime(String adName) {
        loadTime = System.currentTimeMillis();
        if (DebugConfig.enabled) Log.v("ad-tag", "markLoadTime: " + adName);
    }

    /**
     * Past the last entry the waterfall ends with a single error callback.
     */
    private void loadAtIndex(int index) {
        // The end check comes first, so every fallback path can call this blindly and the end of
        // the list is handled in one place.
        if (index >= priorityList.size()) {
            if (null != errorListener) {
                errorListener.onAdError();
            }
            return;
        }

        String adType = AdSource.AdType.Admob.typeName;

        try {
            // Entries are raw strings, so unknown names or odd case reach loadByType unchanged and
            // are matched or skipped there.
            adType = priorityList.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadByType(adType);
        // The stamp runs after loadByType returns, so nested skips stamp inner entries first.
        // Example: list [mopub, facebook] with no mopubId. loadByType(mopub) recurses into index
        // 1, which starts Facebook and stamps "facebook". This outer call then stamps "mopub", so
        // loadTime and the last log line name the skipped entry.
        markLoadTime(adType);
    }

    /**
     * Names match case-insensitively. A network without its id, or any other name (admobInst
     * included), is skipped by moving to the next index synchronously. Consecutive skips therefore
     * nest calls.
     */
    private void loadByType(String type) {
        if (null != testPriority) {
            type = testPriority;
            if (DebugConfig.enabled) Log.v(logTag, "use test priority: " + testPriority);
        }
        if (AdSource.isAdType(AdSource.AdType.Facebook, type) && !TextUtils.isEmpty(fbNativeId)) {
            loadFacebook();
        } else if (AdSource.isAdType(AdSource.AdType.Admob, type) && !TextUtils.isEmpty(admobNativeId)) {
            loadAdmobNative();
        } else if (AdSource.isAdType(AdSource.AdType.AdmobBanner, type) && (!TextUtils.isEmpty(admobBannerId) || !TextUtils.isEmpty(admobBannerId2))) {
            loadAdmobBanner();
        } else if (AdSource.isAdType(AdSource.AdType.Mopub, type) && !TextUtils.isEmpty(mopubId)) {
            loadMopubBanner();
        } else {
            // Example: list [mopub, admob] with no mopubId goes straight to index 1 inside this
            // same call.
            attemptIndex++;
            loadAtIndex(attemptIndex);
        }
    }

    private void loadMopubBanner() {
        String id = mopubId;

        if (TextUtils.isEmpty(id)) {
            id = mopubId;
        }

        if (TextUtils.isEmpty(id)) {
            attemptIndex++;
            loadAtIndex(attemptIndex);
            return;
        }

        // Built on the application instance, unlike the AdMob banner, which uses the caller's
        // context.
        final MoPubView moPubView = new MoPubView(ApplicationEx.getInstance());
        if (!TextUtils.isEmpty(id)) {
            moPubView.setAdUnitId(id);
            // Autorefresh is off, so one attempt yields at most one banner.
            moPubView.setAutorefreshEnabled(false);
            moPubView.loadAd();
        }
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // After destroy() the listener is null, so a late load only records adType.
                if (null != fillListener) {
                    fillListener.fillAd(banner);
                }

                // Derived from the loaded object, so it is Mopub on this path.
                adType = AdTypes.getAdType(banner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // A failed banner continues the waterfall. MoPub clicks are not reported to
                // clickListener.
                attemptIndex++;
                loadAtIndex(attemptIndex);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        moPubView.loadAd();
        adObject = moPubView;
    }

    private void loadFacebook() {
        if (TextUtils.isEmpty(fbNativeId)) {
            attemptIndex++;
            loadAtIndex(attemptIndex);
            return;
        }

        // MediaCacheFlag.ALL makes the SDK cache the ad's media before onAdLoaded fires.
        NativeAdBase facebookAd = new NativeAd(ApplicationEx.getInstance(), fbNativeId);
        // Each attempt gets a new listener, but all of them share this loader's attemptIndex and
        // fields.
        facebookAd.setAdListener(new FacebookAdListener());
        facebookAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        // Set when the request starts; onAdLoaded stores the delivered ad again.
        adObject = facebookAd;
    }

    private void loadAdmobBanner() {
        if (DebugConfig.enabled) Log.d(logTag, "initAdMobBanner: " + admobBannerId);

        try {
            // AdView is a View, so it uses the caller's context rather than the application.
            final AdView adView = new AdView(context);
            adView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setAdSize(null == adSize ? AdSize.BANNER : adSize);
            // Only admobBannerId is requested here. admobBannerId2 is a one-shot backup that
            // AdmobBannerListener swaps in.
            adView.setAdUnitId(admobBannerId);
            adView.setAdListener(new AdmobBannerListener(adView));
            // Each attempt sends a fresh default request, including the retry with the backup id.
            adView.loadAd(new AdRequest.Builder().build());
            // Reached only after the request is sent; if building the view throws, adObject keeps
            // the previous attempt's object.
            adObject = adView;
        } catch (Exception e) {
            // a banner that cannot be created is skipped: the next entry is tried
            attemptIndex++;
            loadAtIndex(attemptIndex);
        }
    }

    /**
     * AdMob banner callbacks. onAdOpened is where a click shows up.
     */
    public class AdmobBannerListener extends AdListener {

        /**
         * The view this listener belongs to. Fill and click reporting use it rather than adObject,
         * which a later attempt may replace.
         */
        AdView adView;

        public AdmobBannerListener(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (DebugConfig.enabled) Log.d(logTag, "adMobBanner-Closed");
        }

        /**
         * On the first failure with a backup, the backup replaces the id and the same index is
         * retried; clearing it makes a second failure move on. Example: ids A, B: A fails, B is
         * tried, B fails, then the next network is tried.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (!TextUtils.isEmpty(admobBannerId2)) {
                // The backup is cleared as it is used, so the swap happens at most once per
                // loader, not once per load(). A later load() starts with the backup as primary
                // and no backup left.
                admobBannerId = admobBannerId2;
                admobBannerId2 = null;
            } else {
                attemptIndex++;
            }
            // Runs inside the SDK callback, so the next request starts before the log line below
            // is written.
            loadAtIndex(attemptIndex);
            if (DebugConfig.enabled) Log.d(logTag, "adMobBanner-FailedLoad:" + errorCode);
        }

        /**
         * Opening the ad counts as a click. It is reported to clickListener, AdClickTracker and
         * AdKeeper.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (null != clickListener) {
                clickListener.onAdClicked();
            }
            if (null != adView) {
                // getAdUnitId gives the id this view actually requested, primary or backup.
                AdClickTracker.markAdClicked(adView.getAdUnitId());
                // adType is the loader-wide value from the latest fill, which here is AdmobBanner
                // unless another fill came after it.
                AdKeeper.keepAd(location, adType);
            }
            if (DebugConfig.enabled) Log.d(logTag, "adMobBanner-Opened");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (null != fillListener && null != adView) {
                fillListener.fillAd(adView);
            }
            // AdView maps to AdmobBanner, which is what a later click reports to AdKeeper.
            adType = AdTypes.getAdType(adView);

            if (DebugConfig.enabled) Log.d(logTag, "adMobBanner-Loaded");
        }
    }

    /**
     * Registers three native formats, and whichever one the server returns is handed to
     * fillListener. A failure swaps in admobNativeId2 once, as the banner path does.
     */
    private void loadAdmobNative() {
        // Uses the application instance and the current admobNativeId, which is the backup after
        // one failure.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(ApplicationEx.getInstance(), admobNativeId);
        if (DebugConfig.enabled) Log.d(logTag, "admobNative.useID[ " + admobNativeId+ " ]");
        // The three format callbacks differ only in type; whichever one runs sets the fill, adType
        // and loadedNativeId together.
        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        if (null != appInstallAd) {
                            if (null != fillListener) {
                                fillListener.fillAd(appInstallAd);
                            }
                            adType = AdTypes.getAdType(appInstallAd);
                            loadedNativeId = admobNativeId;
                        }
                    }
                });
        adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (null != contentAd) {
                            if (null != fillListener) {
                                fillListener.fillAd(contentAd);
                            }
                            adType = AdTypes.getAdType(contentAd);
                            loadedNativeId = admobNativeId;
                        }
                    }
                });
        // Only registered formats can be delivered, so dropping a registration here would stop
        // that format from ever filling.
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        if (null != unifiedNativeAd) {
                            if (null != fillListener) {
                                fillListener.fillAd(unifiedNativeAd);
                            }
                            adType = AdTypes.getAdType(unifiedNativeAd);
                            loadedNativeId = admobNativeId;
                        }

                    }
                });
        // One listener covers the whole request. The only fallback path is onAdFailedToLoad.
        adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Example: ids N1 and N2 that both fail give requests N1, then N2, then
                        // the next entry in the list.
                        if (!TextUtils.isEmpty(admobNativeId2)) {
                            // As with banners, this swap persists across later load() calls.
                            admobNativeId = admobNativeId2;
                            admobNativeId2 = null;
                        } else {
                            attemptIndex++;
                        }
                        loadAtIndex(attemptIndex);

                        if (DebugConfig.enabled) Log.d(logTag, "adMobNative.Failed:" + errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (null != clickListener) {
                            clickListener.onAdClicked();
                        }
                        // Uses loadedNativeId, because admobNativeId may hold the backup id by
                        // now.
                        AdClickTracker.markAdClicked(loadedNativeId);
                        // For any native format adType is Admob, set by whichever format callback
                        // ran.
                        AdKeeper.keepAd(location, adType);

                        if (DebugConfig.enabled) Log.d(logTag, "adMobNative.onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        // Nothing is filled here, because the format callbacks above already
                        // delivered the ad.
                        super.onAdLoaded();

                        if (DebugConfig.enabled) Log.d(logTag, "adMobNative.Loaded!");
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Facebook native callbacks. An error moves on to the next entry without any retry.
     */
    public class FacebookAdListener implements NativeAdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            attemptIndex++;
            // Like the AdMob paths, this starts the next network's request from inside this
            // callback.
            loadAtIndex(attemptIndex);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A null ad is ignored: nothing fills, and the waterfall neither advances nor reports
            // an error. The cast holds because loadFacebook always creates a NativeAd. Views from
            // any earlier registration are released before the caller registers its own.
            if (null != ad) {
                ((NativeAd) ad).unregisterView();
                if (null != fillListener) {
                    fillListener.fillAd(ad);
                }
                adObject = ad;
                adType = AdTypes.getAdType(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (null != clickListener) {
                clickListener.onAdClicked();
            }
            // Facebook clicks go to AdKeeper but not to AdClickTracker.
            AdKeeper.keepAd(location, adType);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (null != impressionListener) {
                impressionListener.onAdImpressed(ad);
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    }
}
