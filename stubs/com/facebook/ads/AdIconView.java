/*
 * Stand-in for Facebook Audience Network's AdIconView (com.facebook.ads); the served SDK fails bytecode
 * verification under Robolectric: an empty frame for an ad's icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
