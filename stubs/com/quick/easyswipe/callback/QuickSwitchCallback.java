/*
 * Stand-in for the easy-swipe SDK's quick-switch callback (com.quick.easyswipe, a private SDK
 * with no public artifact). The stand-in shows no switches, so it is never called.
 */
package com.quick.easyswipe.callback;

public interface QuickSwitchCallback {
    boolean useCustomFlashlight();

    void openSettingActivity();
}
