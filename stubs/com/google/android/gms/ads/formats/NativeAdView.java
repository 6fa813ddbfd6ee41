/*
 * Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.formats), the parent of
 * the app-install and content ad views, which is not served here: a frame that keeps the views
 * registered for each asset of the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View imageView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    /**
     * Only keeps the ad here; Google Mobile Ads also ties it to the registered asset views for
     * clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
