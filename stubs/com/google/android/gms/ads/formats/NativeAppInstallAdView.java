/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAdView (com.google.android.gms.ads.formats),
 * which is not served here: NativeAdView with the app's icon.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }
}
