/*
 * Stand-in for Google Mobile Ads' native ad base (com.google.android.gms.ads.formats), which is
 * not served here. The stand-in loaders never fill, so no native ad is ever made.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
