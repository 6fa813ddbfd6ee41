/*
 * Stand-in for the easy-swipe SDK (com.quick.easyswipe.EasySwipeManager, a private SDK with no
 * public artifact), which shows a swipe menu over other apps from a service of its own. This one
 * starts no service and shows nothing; it keeps the callbacks, the menu and the on/off switch,
 * which reads as the server default until it is toggled.
 */
package com.quick.easyswipe;

import android.app.Application;

import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.model.SwipeMenuItem;

import java.util.List;

public class EasySwipeManager {
    private static Application application;
    private static EasySwipeViewCallback viewCallback;
    private static ServerConfigCallback serverConfigCallback;
    private static QuickSwitchCallback quickSwitchCallback;
    private static EasySwipeFunctionCallback functionCallback;
    private static List<SwipeMenuItem> menuItems;
    private static Boolean easySwipeOn;

    public interface EasySwipeFunctionCallback {
        void onFunctionClicked(int position);
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setEasySwipeViewCallback(EasySwipeViewCallback callback) {
        viewCallback = callback;
    }

    public static void setServerConfigCallback(ServerConfigCallback callback) {
        serverConfigCallback = callback;
    }

    public static void setQuickSwitchCallback(QuickSwitchCallback callback) {
        quickSwitchCallback = callback;
    }

    public static void setEasySwipeFunctionCallback(EasySwipeFunctionCallback callback) {
        functionCallback = callback;
    }

    public static void customSwipeMenu(List<SwipeMenuItem> items, int customMenuIconResId, boolean showCustom) {
        menuItems = items;
    }

    public static boolean isEasySwipeOn() {
        if (easySwipeOn != null) {
            return easySwipeOn;
        }
        return serverConfigCallback != null && serverConfigCallback.defaultEasySwipeOn();
    }

    public static void toggleEasySwipe(boolean on) {
        easySwipeOn = on;
    }

    public static void tryStartService26() {
    }

    public static void restartService26() {
    }

    public static void stopService() {
    }

    public static void showCatchView() {
    }

    public static void hideCatchView() {
    }
}
