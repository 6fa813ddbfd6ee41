/*
 * Decides when to show the PIN lock screen, using static state in PinCodeUtils that is shared by
 * every screen carrying this listener. A stop that leaves the app out of the foreground clears the
 * checked flag and stamps the background time. The next visible event then shows the lock when a
 * check is forced. Otherwise it shows the lock once per return, when the time away reaches the
 * configured delay.
 */
package color.notes.note.pad.book.reminder.app.ui.f;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.ui.activity.PinCodeLockActivity;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListener;
import color.notes.note.pad.book.reminder.app.ui.f.a.ScreenListenerDefaults;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;

import java.util.List;

public class PinLockScreen implements ScreenListener {
    private Activity activity;

    public PinLockScreen(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenInit(View view, Bundle savedInstanceState, Bundle extra) {

    }

    @Override
    public void onScreenStop() {
        if (!isAppOnForeground()) {
            // Only a stop that leaves the app backgrounded resets the flag; moving between screens
            // inside the app keeps checked true, so no lock appears.
            PinCodeUtils.checked = false;
            PinCodeUtils.backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onScreenVisible() {
        // there is pin code
        if (PinCodeUtils.hasPinCode()) {
            // if it is must , then show pin code activity.
            if (PinCodeUtils.isNeedCheckPinCode()) {
                PinCodeLockActivity.start(activity);
            } else if (!PinCodeUtils.checked) { // else, if not checked yet, check delay time.
                // Set before the delay test so the delay is judged once per return; later visible
                // events skip it until the next backgrounding. Example: with a delay of 30000 ms
                // and 45000 ms away, 45000 >= 30000, so the lock shows.
                PinCodeUtils.checked = true;
                // if delay time is larger than config time,then show pin code.
                if ((System.currentTimeMillis() - PinCodeUtils.backgroundTime) >= PinCodeUtils.delayTime) {
                    PinCodeLockActivity.start(activity);
                }
            }
        }
    }

    /**
     * True when a running process named after the package has foreground importance; a null
     * process list counts as not foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) ApplicationEx
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = ApplicationEx.getInstance().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onScreenContextAttached(Context context) {
        ScreenListenerDefaults.onScreenContextAttached(this, context);
    }

    @Override
    public void onScreenDeinit() {
        ScreenListenerDefaults.onScreenDeinit(this);
    }

    @Override
    public void onScreenGone() {
        ScreenListenerDefaults.onScreenGone(this);
    }

    @Override
    public void onScreenNewBundle(Bundle extra) {
        ScreenListenerDefaults.onScreenNewBundle(this, extra);
    }

    @Override
    public void onScreenStart() {
        ScreenListenerDefaults.onScreenStart(this);
    }
}
