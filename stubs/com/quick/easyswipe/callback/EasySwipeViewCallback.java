/*
 * Stand-in for the easy-swipe SDK's view callback (com.quick.easyswipe, a private SDK with no
 * public artifact). The stand-in shows no swipe view, so it is never called.
 */
package com.quick.easyswipe.callback;

import android.widget.FrameLayout;

public interface EasySwipeViewCallback {
    void swipeViewShown(FrameLayout swipeView);

    void swipeViewPrepareHide(long delay);

    void swipeViewHidden();
}
