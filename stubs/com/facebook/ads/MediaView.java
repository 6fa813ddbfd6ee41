/*
 * Stand-in for Facebook Audience Network's MediaView (com.facebook.ads); the served SDK fails bytecode
 * verification under Robolectric: an empty frame for an ad's image or video.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
