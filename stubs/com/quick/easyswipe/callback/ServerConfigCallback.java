/*
 * Stand-in for the easy-swipe SDK's server-config callback (com.quick.easyswipe, a private SDK
 * with no public artifact). The stand-in asks it only whether swipe is on by default.
 */
package com.quick.easyswipe.callback;

public interface ServerConfigCallback {
    boolean defaultEasySwipeOn();

    boolean blankClickCancelable();

    boolean needDisplaySelf();

    boolean needHideInRecent();

    long delayedCloseSwipeViewTimeMillis();

    boolean enableFlashLight();

    boolean enableBluetooth();

    boolean enableScaleAnimation4Touch();

    boolean enableSwipeSetting();

    int catchViewSizeType();
}
