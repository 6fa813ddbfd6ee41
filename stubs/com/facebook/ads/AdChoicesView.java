/*
 * Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads); the served SDK fails
 * bytecode verification under Robolectric: an empty frame where the AdChoices badge would go.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
