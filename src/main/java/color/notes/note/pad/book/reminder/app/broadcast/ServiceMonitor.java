/*
 * Starts the app's local service whenever a broadcast arrives, and uses a static timestamp to drop
 * triggers that come in quick succession.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.LocalServiceUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class ServiceMonitor extends BroadcastReceiver {
    protected final String tag = getClass().getSimpleName();

    /**
     * This class has its own static timestamp, separate from BootReceiver's, so the two receivers
     * do not throttle each other. It starts at 0, so the first trigger passes.
     */
    private static long lastTriggerTime;

    // Ignores triggers that arrive within 500 ms of the previous one.
    private static boolean shouldProceed() {
        long now = System.currentTimeMillis();
        boolean ok;
        // Example: triggers at 2000 and 2400 ms; the second is dropped (400 ≤ 500). A third at
        // 2600 passes, since 600 > 500 is measured from the last accepted trigger.
        if (now - lastTriggerTime > 500) {
            lastTriggerTime = now;
            ok = true;
        } else
            ok = false;
        return ok;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugConfig.enabled) {
            Log.v("keep-on", "BootReceiver.onReceiver(): " + intent.getAction());
        }
        if (shouldProceed()) {
            // A failure to start the service is swallowed and logged only when DebugConfig.enabled
            // is set.
            try {
                LocalServiceUtils.startLocalService(context);
                if (DebugConfig.enabled) {
                    Log.v("keep-on", "startService");
                }
            } catch (Exception e) {
                if (DebugConfig.enabled) {
                    Log.d("keep-on", e.getMessage());
                }
            }
        }
    }
}
