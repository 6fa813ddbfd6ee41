/*
 * Stand-in for Google Mobile Ads' MediaView (com.google.android.gms.ads.formats), which is not
 * served here: an empty frame where a native ad's image or video would go.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
