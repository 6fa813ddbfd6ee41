/*
 * A lazily created singleton that registers a ScreenStatusChangeReceiver on the application
 * context. The receiver covers screen on and off, unlock, and several vendor cover-state actions.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.Intent;
import android.content.IntentFilter;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

public class ScreenReceiverRegistrar {

    private static ScreenReceiverRegistrar instance = null;

    private ScreenStatusChangeReceiver screenReceiver;

    public static ScreenReceiverRegistrar getInstance() {

        // Double-checked creation: the outer check avoids taking the lock after the instance
        // exists, and the inner check keeps two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (ScreenReceiverRegistrar.class) {
                if (instance == null) {
                    instance = new ScreenReceiverRegistrar();
                }
            }
        }

        return instance;
    }

    private ScreenReceiverRegistrar() {
    }

    /**
     * Each call builds a new receiver and overwrites the field; receivers registered by earlier
     * calls stay registered.
     */
    public void registerBroadcastReceiver() {
        screenReceiver = new ScreenStatusChangeReceiver();
        final IntentFilter filter = new IntentFilter();
        // When a broadcast is ordered, receivers with higher priority get it earlier.
        filter.setPriority(90000);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // These vendor cover actions reach the receiver, but it posts events only for the three
        // standard actions.
        filter.addAction("com.samsung.cover.OPEN");
        filter.addAction("com.samsung.ssrm.COVER_OPEN");
        filter.addAction("com.huawei.android.cover.STATE");
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        ApplicationEx.getInstance().registerReceiver(screenReceiver, filter);
    }
}
