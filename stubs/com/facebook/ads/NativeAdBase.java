/*
 * Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.ads); the served SDK fails
 * bytecode verification under Robolectric. It never fills: each loadAd reports NO_FILL to the
 * listener, posted on the main looper, and the ad stays unloaded with no texts.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    private NativeAdListener adListener;

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }
}
