/*
 * Registers a LockScreenManager on the application context, sends ACTION_SCREEN_OFF broadcasts and
 * reads the next started activity to see whether the lock screen opened. Before each test the
 * server config is replaced with a new SCObject and the call flag is cleared. After each test the
 * manager is unregistered, so its receiver does not see broadcasts meant for other tests. The
 * single test turns the setting off and on, starts the lock screen, and then checks that it is
 * held back after it closes and during a call.
 */
package color.notes.note.pad.book.reminder.app.general.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.call.CallStateManager;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.ui.activity.LockScreenActivity;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen off opens the lock-screen notes when the setting allows it, as the background service
 * registers LockScreenManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    private final Context context = ApplicationEx.getInstance();
    /**
     * Built with the application context when each test instance is created, which happens before
     * register runs.
     */
    private final LockScreenManager manager = new LockScreenManager(context);

    @Before
    public void register() throws Exception {
        Field config = ServerConfigLoader.class.getDeclaredField("serverConfig");
        config.setAccessible(true);
        // A new SCObject, so config left by another test does not decide whether the lock screen
        // may open.
        config.set(null, SCObject.create());
        CallStateManager.isInCall = false;
        manager.register(context);
    }

    @After
    public void unregister() {
        manager.unregister();
        CallStateManager.isInCall = false;
    }

    private Intent screenOff() {
        // The broadcast reaches the receiver only when the main looper runs;
        // getNextStartedActivity removes the intent it returns, so each call sees only launches
        // since the previous call.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
    }

    @Test
    public void screenOffStartsTheLockScreenOnlyWhenTheSettingIsOn() {
        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, false);
        assertNull(screenOff());

        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, true);
        Intent started = screenOff();
        assertNotNull(started);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a context that is not an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        assertFalse(lock.get().isFinishing());
        assertNotNull(lock.get().findViewById(R.id.rv_lock_notes));
        // Taking the activity through pause, stop and destroy closes it, and the close is what
        // starts the 5 s window checked next.
        lock.pause().stop().destroy();

        // not again within 5 s of its closing, nor during a call
        assertNull(screenOff());
        // Moving the close time 6000 ms back puts it outside the 5 s window, so only the call flag
        // can block the next launch.
        SettingsStorage.putLong(context, "LOCK_SCREEN_CLOSE_TIME", System.currentTimeMillis() - 6000);
        CallStateManager.isInCall = true;
        assertNull(screenOff());
        CallStateManager.isInCall = false;
        // With the window over and no call, screen off opens the lock screen again.
        assertNotNull(screenOff());
    }
}
