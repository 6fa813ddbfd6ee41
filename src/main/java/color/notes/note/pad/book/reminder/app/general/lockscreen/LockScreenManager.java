/*
 * Listens for screen broadcasts and, when the screen turns off, starts LockScreenActivity in a new
 * task. It does so only if the user isn't in a call, the lock-screen setting is on and more than
 * five seconds have passed since that activity last closed. The setting's default comes from the
 * server configuration's lc_nt_def_on flag. The receiver is registered on the context passed to
 * register but unregistered from the one given to the constructor, so the two must be the same for
 * unregister to take effect.
 */
package color.notes.note.pad.book.reminder.app.general.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.call.CallStateManager;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.ui.activity.LockScreenActivity;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

/**
 * Opens LockScreenActivity whenever the screen turns off, provided canShowLockScreen() allows it
 * at that moment.
 */
public class LockScreenManager {
    private ScreenStateReceiver receiver;
    private Context context;

    public LockScreenManager(Context context) {
        this.context = context;
        this.receiver = new ScreenStateReceiver();
    }

    /**
     * Listens for screen on, screen off and user present, but onReceive acts only on screen off.
     * Any registration error is swallowed and logged only in debug builds.
     */
    public void register(Context context) {
        if (DebugConfig.enabled) {
            Log.d("lock-screen", "register");
        }
        try {
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenStateFilter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(receiver, screenStateFilter);
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                Log.d("lock-screen", e.toString());
            }
        }

    }

    public void unregister() {
        if (DebugConfig.enabled) {
            Log.d("lock-screen", "unregister");
        }
        try {
            // Android throws when the receiver isn't registered on this context, for example after
            // a double unregister, and that exception is ignored.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore.
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugConfig.enabled) {
                Log.d("lock-screen", "onReceive");
            }
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (canShowLockScreen()) {
                    Intent lockScreenIntent = new Intent(LockScreenManager.this.context, LockScreenActivity.class);
                    // The new-task flag lets the activity start from a context that is not an
                    // Activity, such as the application or a service.
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LockScreenManager.this.context.startActivity(lockScreenIntent);
                    if (DebugConfig.enabled) {
                        Log.v("lock-screen", "LockScreenReceiver: ACTION_SCREEN_OFF && start");
                    }
                }
            }
        }
    }

    boolean canShowLockScreen() {
        //是否正在通话和限制时间之内的话禁止启动锁屏
        boolean isInCalling = CallStateManager.isInCall;
        // Example: if the activity closed at time T and the screen turns off at T + 3000, the gap
        // is 3000, which is not over 5000, so no lock screen appears.
        boolean exceedTime = System.currentTimeMillis() - LockScreenActivity.getCloseTime() > 5000;
        // If ServerConfigLoader has not been built yet, this call creates it and loads the stored
        // config first.
        boolean srDef = ServerConfigLoader.getInstance().serverConfig().lc_nt_def_on;
        boolean isSettingOpen = SettingToggles.isSettingOn(ApplicationEx.getInstance(), SettingKeys.LOCK_SCREEN_KEY, srDef);
        boolean canShow = !isInCalling && isSettingOpen && exceedTime;
        if (DebugConfig.enabled) {
            Log.v("lock-screen", "canShowLockScreen() canShow: " + canShow
                    + ", isCalling: " + isInCalling + ", settingOn: " + isSettingOpen + ", exceedTime: " + exceedTime);
        }
        return canShow;
    }

}
