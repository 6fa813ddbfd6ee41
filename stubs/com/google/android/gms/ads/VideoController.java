/*
 * Stand-in for Google Mobile Ads' VideoController (com.google.android.gms.ads), which is not
 * served here. There is never a video, so the callbacks are kept and never called.
 */
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
