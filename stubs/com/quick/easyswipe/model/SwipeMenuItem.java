/*
 * Stand-in for the easy-swipe SDK's menu item (com.quick.easyswipe, a private SDK with no public
 * artifact): a number, an icon, a title and a background.
 */
package com.quick.easyswipe.model;

public class SwipeMenuItem {
    private final int id;
    private final int iconResId;
    private final int titleResId;
    private final int backgroundResId;

    public SwipeMenuItem(int id, int iconResId, int titleResId, int backgroundResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.backgroundResId = backgroundResId;
    }
}
