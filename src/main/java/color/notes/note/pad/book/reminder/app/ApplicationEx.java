package color.notes.note.pad.book.reminder.app;

import android.app.Application;
import android.content.res.Configuration;

import color.notes.note.pad.book.reminder.app.broadcast.ScreenReceiverRegistrar;
import color.notes.note.pad.book.reminder.app.model.event.PeriodicRefreshEvent;
import color.notes.note.pad.book.reminder.app.model.event.UserPresentEvent;
import color.notes.note.pad.book.reminder.app.stack.ActivityStack;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApplicationEx extends Application {
    private static ApplicationEx instance;

    public static ActivityStack activityManager = ActivityStack.getInstance();

    public ApplicationEx() {
        // Providers and receivers may ask for the instance before onCreate runs.
        instance = this;
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanguageUtils.setApplicationLanguage(this);
        EventBus.getDefault().register(this);
        ScreenReceiverRegistrar.getInstance().registerBroadcastReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A system language change must not replace the language chosen in the app.
        LanguageUtils.onConfigurationChanged(this);
    }

    /** The user is back on the device: LocalService refreshes the config and its link to RemoteService. */
    @Subscribe
    public void onEvent(UserPresentEvent event) {
        EventBus.getDefault().post(new PeriodicRefreshEvent());
    }
}
