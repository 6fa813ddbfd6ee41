/*
 * Stand-in for Facebook Audience Network's NativeAdLayout (com.facebook.ads); the served SDK fails bytecode
 * verification under Robolectric: an empty frame for a native ad's root layout.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
