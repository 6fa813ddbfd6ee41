/*
 * Shows the launch screen and, when the last splash ad is more than 30 minutes old, a native ad
 * before it opens MainActivity. On that ad path, onScreenInit starts an 8-second progress bar,
 * loads an ad through MixAdLoader and schedules a fallback to main at 8 seconds; otherwise it
 * opens main after 2 seconds. A filled ad sets adFilled, so the fallback does nothing, and the ad
 * is inflated into one of two layouts; the user then leaves through the close button or an ad
 * click. Shared preferences hold the time of the last attached ad and whether the first layout has
 * been used, and these steer the layout and the AdMob id.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.common.sdk.analytics.AnalyticsConfig;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.broadcast.HomePressReceiver;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.ads.AdIds;
import color.notes.note.pad.book.reminder.app.general.ads.AdLayoutConfig;
import color.notes.note.pad.book.reminder.app.general.ads.MixAdLoader;
import color.notes.note.pad.book.reminder.app.general.ads.AdNetworkConfig;
import color.notes.note.pad.book.reminder.app.general.ads.AdSource;
import color.notes.note.pad.book.reminder.app.general.ads.AdViewInflater;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.f.FlurryLogScreen;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;

public class SplashActivity extends BaseActivity {

    MixAdLoader adLoader;
    /**
     * Set by adFillListener and read by the 8-second fallback. Once it is true, the timers no
     * longer open main.
     */
    boolean adFilled;
    private HomePressCallback homePressCallback;

    private ValueAnimator progressAnimator;

    @Override
    protected void onPreInit() {
        addLifecycleComponent(new FlurryLogScreen(this));
        AnalyticsConfig.onAppLaunch();
    }

    @Override
    public void onScreenInit(View root, Bundle savedState, Bundle intentBundle) {
        if(isAdIntervalExpired()) {
            // Both delays are posted on the root view. On the ad path an ad has 8 seconds to
            // arrive, which is the same length as the progress animation.
            root.postDelayed(this::goToMainIfNoAd, 8000);
            startProgressAnimation();
            loadAd();
            registerHomePress();
        } else {
            root.postDelayed(this::goToMain, 2000);
        }
    }

    private void registerHomePress() {
        homePressCallback = new HomePressCallback();
        registerHomeReceiver(this, homePressCallback);
    }

    private void unregisterHomePress() {
        if(homePressCallback != null) {
            unregisterHomeReceiver(this);
            homePressCallback = null;
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void goToMainIfNoAd() {
        if(!adFilled) {
            goToMain();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onScreenGone() {
        PinCodeUtils.setNeedCheckPinCode(true);
    }

    @Override
    public void onScreenDeinit() {
        // The listeners are dropped only when a loader was built. The home receiver is
        // unregistered in any case, because unregisterHomePress checks its own callback.
        if(adLoader != null) {
            adLoader.destroy();
            adFillListener = null;
            adClickListener = null;
        }
        unregisterHomePress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void startProgressAnimation() {
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(8000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                // The bar is looked up on every frame and skipped if it is not found.
                ProgressBar bar = findViewById(R.id.pb_start);
                if(bar != null) {
                    bar.setProgress(value);
                }
            }
        });
        findViewById(R.id.pb_start).setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if(progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    private void showAdContainer(boolean facebookAd) {
        // The first layout is used only while SPLASH_AD_1_SHOWN is unset and the ad is not a
        // Facebook ad; every other case uses the second layout. Once a stub is inflated it leaves
        // the view tree and findViewById returns null, so the layout it produced is made visible
        // instead.
        if(shouldShowFirstAd() && !facebookAd) {
            ViewStub vs = findViewById(R.id.vs_ad_1);
            if(vs == null) {
                findViewById(R.id.ly_ad_1).setVisibility(View.VISIBLE);
            } else {
                vs.inflate();
            }
        } else {
            ViewStub vs = findViewById(R.id.vs_ad_2);
            if(vs == null) {
                findViewById(R.id.ly_ad_2).setVisibility(View.VISIBLE);
            } else {
                vs.inflate();
            }
        }
    }

    private void onAdCloseClicked() {
        goToMain();
    }

    private void showAd(Object adRes) {
        if (DebugConfig.enabled) {
            Log.v("ad-tag-splash", "showAd");
        }
        // Stopping the animation leaves the bar at the point it had reached when the ad arrived.
        cancelProgressAnimation();

        findViewById(R.id.ly_splash_transit).setVisibility(View.INVISIBLE);
        AdViewInflater adInflater =  new AdViewInflater.Builder()
                .setContext(this)
                /* 当admob或facebook没有匹配的布局文件时，就使用 base 布局 */
                .setBaseLayoutResId(R.layout.ad_facebook_native_splash)
                .setAdmobLayoutResId(R.layout.ad_admob_native_splash)
                .setFacebookLayoutResId(R.layout.ad_facebook_native_splash)
                /* 设置 Facebook 广告点击的事件的控制器，点击后接收广告点击事件回调 */
                .setFbAdClickController(AdLayoutConfig.create("SPLASH_PAGE"))
                .build();

        boolean showFb = AdViewInflater.isFacebookAd(adRes);
        showAdContainer(showFb);

        findViewById(R.id.iv_ad_close).setOnClickListener((v -> onAdCloseClicked()));

        // The container is the one showAdContainer just showed.
        ViewGroup nativeAdContainer = shouldShowFirstAd() && !showFb
                ? (ViewGroup) findViewById(R.id.ad_container) : (ViewGroup) findViewById(R.id.ad_container_2);
        // A Facebook ad also recolours the title strip and the second ad layout.
        if(showFb) {
            findViewById(R.id.ly_app_name).setBackgroundResource(R.color.color_splash_title_bg_top);
            findViewById(R.id.ly_ad_2).setBackgroundResource(R.color.color_FF45577E);
        }

        /* 注册广告view */
        boolean result = adInflater.attachAd(adRes, nativeAdContainer);
        // Only a successful attach restarts the 30-minute interval, so after a failed attach the
        // next launch tries again.
        if (result) {
            SharedPrefsHelper.putLong("SPLASH_AD_TIME", System.currentTimeMillis());
            // 当次是否为广告1的改动，要在showAdContainer后进行
            if(shouldShowFirstAd() && !showFb) {
                SharedPrefsHelper.putBoolean("SPLASH_AD_1_SHOWN", true);
            }
        }
    }

    private boolean isAdIntervalExpired() {
        boolean exceedInterval = (System.currentTimeMillis() -
                SharedPrefsHelper.getLong("SPLASH_AD_TIME", 0)) > 1800000;
        if (DebugConfig.enabled) {
            Log.v("ad-tag-splash", "exceedInterval: " + exceedInterval);
        }
        return exceedInterval;
    }

    private boolean shouldShowFirstAd() {
        // True until an ad has been attached in the first layout. After that, every later splash
        // uses the second layout and passes the second AdMob default id.
        boolean isAd1 = !SharedPrefsHelper.getBoolean("SPLASH_AD_1_SHOWN", false);
        if (DebugConfig.enabled) {
            Log.v("ad-tag-splash", "isAd1: " + isAd1);
        }
        return isAd1;
    }

    private void loadAd() {
        buildAdLoader();
    }

    private void buildAdLoader() {
        String facebookNativeId = AdIdManager.getInstance().getAdId("SPLASH_PAGE", AdSource.AdType
                .Facebook, AdIds.defaultFacebookId("SPLASH_PAGE"));
        // The AdMob default id follows shouldShowFirstAd, so the first and second layouts are
        // loaded with different ids.
        String admobNativeId = AdIdManager.getInstance().getAdId("SPLASH_PAGE", AdSource.AdType
                .Admob, shouldShowFirstAd() ? "YOUR_ADMOB_SPLASH_AD_1_ID" : "YOUR_ADMOB_SPLASH_AD_2_ID");

        MixAdLoader.Builder builder = new MixAdLoader.Builder()
                .setContext(this)
                .setAdmobNativeId(admobNativeId)
                .setFbNativeID(facebookNativeId)
                .setLocation("SPLASH_PAGE")
                .setFillListener(adFillListener)
                .setMixAdListener(adClickListener);

        adLoader = builder.build();
        adLoader.setDefaultPriority(AdNetworkConfig.admobNetworks);
        adLoader.load();
    }

    MixAdLoader.ClickListener adClickListener = new MixAdLoader.ClickListener() {
        @Override
        public void onAdClicked() {
            if (DebugConfig.enabled) {
                Log.v("ad-tag-splash", "ad clicked!");
            }
            goToMain();
        }
    };

    MixAdLoader.FillListener adFillListener = new MixAdLoader.FillListener() {
        @Override
        public void fillAd(Object adRes) {
            // A null adRes leaves adFilled false, so the 8-second fallback still opens main. The
            // isFinishing check keeps a late fill from being shown on a screen that is already
            // closing.
            if(adRes != null) {
                adFilled = true;
                if (DebugConfig.enabled) {
                    Log.v("ad-tag-splash", "adLoaded");
                }
            }
            if (adRes != null && !isFinishing() && SplashActivity.this != null) {
                showAd(adRes);
            }
        }
    };

    /**
     * Registered only on the ad path, and onHomePressed does nothing.
     */
    public class HomePressCallback implements HomePressReceiver.HomeKeyListener {

        @Override
        public void onHomePressed() {
        }
    }
}
