/*
 * Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads); the served SDK fails
 * bytecode verification under Robolectric. It never loads (see NativeAdBase), so there is nothing
 * to register views for.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
    }
}
