/*
 * Stand-in for Facebook Audience Network's AdOptionsView (com.facebook.ads); the served SDK fails
 * bytecode verification under Robolectric: an empty frame where the ad options badge would go.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
