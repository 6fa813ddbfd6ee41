/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which is not served here.
 * A request carries nothing: the stand-in ad views and loaders never fill.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
