/*
 * Keeps a binding to RemoteService and relays EventBus events to it through the IRemoteService
 * interface. onCreate binds and registers with EventBus, and onDestroy undoes both. Each
 * subscriber runs on an EventBus background thread and calls the remote side only while
 * remoteInterface is set; RemoteExceptions are dropped, so an event that arrives while
 * disconnected or during a failing call is lost. Below Android O, onStartCommand also makes the
 * service foreground and sticky. A periodic event refreshes the server config, rebinds if needed
 * and starts the swipe service at most once every 30 minutes.
 */
package color.notes.note.pad.book.reminder.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.IRemoteService;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.event.LanguageChangedEvent;
import color.notes.note.pad.book.reminder.app.model.event.PeriodicRefreshEvent;
import color.notes.note.pad.book.reminder.app.model.event.ServerConfigChangedEvent;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.swipe.SwipeEvents;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;

import com.common.sdk.analytics.AnalyticsConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalService extends Service {

    /**
     * Set when the connection completes and cleared on disconnect; while it is null, every relay
     * call is skipped.
     */
    private IRemoteService remoteInterface;
    private ServiceConnection remoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On each connection or reconnection, the remote side is immediately asked to refresh
            // its server config.
            remoteInterface = IRemoteService.Stub.asInterface(service);
            if (remoteInterface != null) {
                try {
                    remoteInterface.refreshServerConfig();
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteInterface = null;
        }
    };

    /**
     * Carries no methods; clients only get a live connection to this service.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugConfig.enabled) {
            Log.d("local-service", "onCreate");
        }

        bindRemoteService();

        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void bindRemoteService() {
        Intent intent = new Intent(this, RemoteService.class);
        bindService(intent, remoteConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LanguageUtils.setLocal becomes the base context, so later
        // getString calls, such as the notification title, read resources through it.
        super.attachBaseContext(LanguageUtils.setLocal(newBase));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugConfig.enabled) {
            Log.d("local-service", "onStartCommand");
        }

        AnalyticsConfig.onServiceRestart();

        // Only devices below O make the service foreground here; on O and later the default start
        // result is returned and no notification is posted.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            if (DebugConfig.enabled) {
                Log.d("local-service", "SwipeService onStartCommand");
            }

            Notification n;
            // setLatestEventInfo is looked up by reflection; if that fails, the failure is only
            // logged and the notification is shown with its icon alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                n = new Notification();
                n.icon = R.drawable.swipe_ico_uncheckbox;
                try {
                    Method deprecatedMethod = n.getClass().getMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                    deprecatedMethod.invoke(n, this, "Foreground Service Started.", "Foreground service", null);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    if (DebugConfig.enabled) {
                        Log.d("local-service", "SwipeService onstart Method not found");
                    }
                }
            } else {
                Notification.Builder builder = new Notification.Builder(this).setContentIntent(null).setSmallIcon(R.drawable.swipe_ico_uncheckbox).setAutoCancel(true).setContentTitle(getString(R.string.easy_swipe));
                // build() exists from JELLY_BEAN on; getNotification does the same before it.
                n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
            }
            // Id 0 would not make the service foreground.
            startForeground(1, n);
            // START_STICKY asks the system to recreate the service after killing it.
            return Service.START_STICKY;
        } else return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        if (DebugConfig.enabled) {
            Log.d("local-service", "onDestroy");
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the binding made in onCreate or on a refresh.
        unbindService(remoteConnection);

        super.onDestroy();
    }

    /**
     * ASYNC mode runs each handler on an EventBus background thread, so the remote call does not
     * block whoever posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ServerConfigChangedEvent event) {
        if (remoteInterface != null) {
            try {
                remoteInterface.refreshServerConfig();
            } catch (RemoteException e) {
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SwipeEvents.ToggleCatchViewEvent event) {
        if (DebugConfig.enabled) {
            Log.v("easy-swipe", "EasySwipeIPC.OnToggleCatchView: " + event.enabled);
        }

        if (remoteInterface != null) {
            try {
                remoteInterface.toggleSwipeCatchView(event.enabled);
            } catch (RemoteException e) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SwipeEvents.ToggleSwipeServiceEvent event) {
        if (DebugConfig.enabled) {
            Log.v("easy-swipe", "EasySwipeIPC.OnToggleService: " + event.enabled);
        }

        if (remoteInterface != null) {
            try {
                remoteInterface.toggleSwipeService(event.enabled);
            } catch (RemoteException e) {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LanguageChangedEvent event) {
        if (remoteInterface != null) {
            try {
                remoteInterface.refreshLanguage();
            } catch (RemoteException e) {
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(PeriodicRefreshEvent event) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                ServerConfigLoader.getInstance().tryRefreshServerConfig();
            }
        });

        if (remoteInterface == null) {
            bindRemoteService();
            FlurryTracker.logEventWithSession("service - remote - start");
        }

        // The stored time starts at 0, so the first check passes. For example, 20 minutes after
        // the last start the gap is 1,200,000 ms, below 1,800,000, so the start is skipped; after
        // 31 minutes it runs. The time is saved only when the remote call does not throw.
        long time = SharedPrefsHelper.getLong("ACTIVATE_SWIPE_SERVICE_TIME", 0);
        long now = System.currentTimeMillis();
        // at most once every 30 minutes
        if ((now - time) > 1000 * 60 * 30 && remoteInterface != null) {
            try {
                remoteInterface.tryStartSwipeService();
                SharedPrefsHelper.putLong("ACTIVATE_SWIPE_SERVICE_TIME", System.currentTimeMillis());
            } catch (RemoteException e) {
            }
        }
    }

}
