/*
 * Stand-in for Facebook Audience Network's NativeAdListener (com.facebook.ads); the served SDK
 * fails bytecode verification under Robolectric.
 */
package com.facebook.ads;

public interface NativeAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
