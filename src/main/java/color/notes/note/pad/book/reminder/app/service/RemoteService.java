/*
 * Serves the IRemoteService binder that LocalService binds to, and for its lifetime holds the lock
 * screen, call state, clipboard and notification click listeners. Each binder method may run off
 * the main thread, so swipe UI and service calls are posted to the main looper.
 * refreshServerConfig compares esp_def_on before and after a refresh and restarts the swipe
 * service only when the flag turns on.
 */
package color.notes.note.pad.book.reminder.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.IRemoteService;
import color.notes.note.pad.book.reminder.app.clipboard.ClipboardWatcher;
import color.notes.note.pad.book.reminder.app.call.CallStateManager;
import color.notes.note.pad.book.reminder.app.general.lockscreen.LockScreenManager;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;
import color.notes.note.pad.book.reminder.app.utils.NoteNotificationClickManager;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import com.quick.easyswipe.EasySwipeManager;

public class RemoteService extends Service {
    LockScreenManager lockScreenManager;
    CallStateManager callStateManager;
    ClipboardWatcher clipboardWatcher;
    NoteNotificationClickManager notificationClickManager;

    /**
     * One stub instance is created per service and returned to every client.
     */
    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public void refreshServerConfig() {
            SettingsStorage.getString(RemoteService.this, "LOCAL_SERVER_CONFIG_DATA", "");
            // For example, if the flag was false before the refresh and true after, the swipe
            // service is restarted; any other combination leaves it as it is.
            boolean oldValue = ServerConfigManager.getInstance(RemoteService.this).espConfig().esp_def_on;

            ServerConfigManager.getInstance(RemoteService.this).refreshServerConfig();

            boolean newValue = ServerConfigManager.getInstance(RemoteService.this).espConfig().esp_def_on;
            if (newValue && !oldValue) {
                if (DebugConfig.enabled) {
                    Log.v("easy-swipe", "server config change, for to on");
                }

                EasySwipeManager.restartService26();
            }
            if (DebugConfig.enabled) {
                ServerConfigManager.getInstance(RemoteService.this).printConfig();
            }
        }

        @Override
        public void refreshLanguage() {
            LanguageUtils.getLanguage(RemoteService.this);
        }

        @Override
        public void toggleSwipeCatchView(boolean show) {
            if (DebugConfig.enabled) {
                Log.v("easy-swipe", "handleSwipeCatchView: " + show);
            }

            // Showing and hiding the catch view are both posted to the main thread rather than run
            // on the calling binder thread.
            if (show) {
                new Handler(RemoteService.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EasySwipeManager.showCatchView();
                    }
                });
            } else {

                new Handler(RemoteService.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EasySwipeManager.hideCatchView();
                    }
                });
            }
        }

        @Override
        public void toggleSwipeService(final boolean enabled) {
            if (DebugConfig.enabled) {
                Log.v("easy-swipe", "RemoteService.toggleSwipeService: " + enabled);
            }

            if (enabled) {
                new Handler(RemoteService.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugConfig.enabled) {
                            Log.v("easy-swipe", "tryStartService: " + enabled);
                        }

                        // The swipe toggle is set before the start attempt, and cleared before the
                        // stop on the disabling path.
                        EasySwipeManager.toggleEasySwipe(true);
                        EasySwipeManager.tryStartService26();
                    }
                });
            } else {
                new Handler(RemoteService.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugConfig.enabled) {
                            Log.v("easy-swipe", "stopService: " + enabled);
                        }

                        EasySwipeManager.toggleEasySwipe(false);
                        EasySwipeManager.stopService();
                    }
                });
            }
        }

        @Override
        public void tryStartSwipeService() {
            if (DebugConfig.enabled) {
                Log.v("easy-swipe", "RemoteService.tryStartSwipeService()");
            }

            new Handler(RemoteService.this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EasySwipeManager.tryStartService26();
                }
            });
        }

        @Override
        public void setFirstLaunchTime(long timeStamp) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugConfig.enabled) {
            Log.d("remote-service", "onCreate");
        }

        // The four managers are created and registered in this order, and onDestroy unregisters
        // them in the same order.
        lockScreenManager = new LockScreenManager(this);
        lockScreenManager.register(RemoteService.this);

        callStateManager = new CallStateManager(this);
        callStateManager.registerCallReceiver();

        clipboardWatcher = new ClipboardWatcher(this);
        clipboardWatcher.registerClipboardChangeListener();

        notificationClickManager = new NoteNotificationClickManager(this);
        notificationClickManager.registerNotifyBtnClickReceiver(this);
    }

    @Override
    public void onDestroy() {
        if (DebugConfig.enabled) {
            Log.d("remote-service", "onDestroy");
        }

        // The null checks let onDestroy run even if onCreate stopped before a manager was created.
        if (lockScreenManager != null) {
            lockScreenManager.unregister();
        }

        if (callStateManager != null) {
            callStateManager.unregisterCallReceiver();
        }

        if (clipboardWatcher != null) {
            clipboardWatcher.unregisterClipboardChangeListener();
        }

        if (notificationClickManager != null) {
            notificationClickManager.unregisterNotifyBtnClickReceiver();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugConfig.enabled) {
            Log.d("remote-service", "onBind");
        }


        // The same stub field is handed to every bind, so all clients share one binder.
        return binder;
    }
}
