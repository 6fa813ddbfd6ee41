/*
 * Stand-in for Google Mobile Ads' NativeContentAdView (com.google.android.gms.ads.formats), which
 * is not served here: NativeAdView with the advertiser's logo.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }
}
