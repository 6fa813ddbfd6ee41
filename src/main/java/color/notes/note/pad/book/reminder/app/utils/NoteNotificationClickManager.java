/*
 * Listens for a notification button broadcast and reacts to the button id it carries. The
 * constructor builds one receiver, and register attaches it to a given context with a filter for a
 * single action. Unregister detaches it from the context given to the constructor, so both calls
 * should use the same context.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

/**
 * Note通知点击监听
 */
public class NoteNotificationClickManager {

    private Context context;
    private NotificationButtonReceiver receiver;

    public NoteNotificationClickManager(Context context) {
        this.context = context;
        this.receiver = new NotificationButtonReceiver();
    }

    /**
     * 注册广播接收
     */
    public void registerNotifyBtnClickReceiver(Context context) {
        // Any failure to register is swallowed, and the trace is printed only when debugging is
        // enabled, so the caller gets no sign that clicks will not arrive.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lionmobi.note.notifications.intent.action.ButtonClick");
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销广播接收
     */
    public void unregisterNotifyBtnClickReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered
        // on this context, and nothing here catches it.
        if (this.context != null && this.receiver != null) {
            context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * 广播接收实现
     */
    public class NotificationButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lionmobi.note.notifications.intent.action.ButtonClick")) {
                // A missing extra reads as 0, which falls to the default case and does nothing.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId) {
                    case 100: {
                        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Button 100 cancels this app's notification with id 2 before logging the
                        // close event.
                        mNM.cancel(2);
                        FlurryTracker.logEventWithSession("clipper - notify - close");
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }

}
