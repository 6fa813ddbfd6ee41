/*
 * Opens activities for a test through Robolectric and keeps every controller it creates, so that
 * closeAll can pause, stop and destroy them all afterwards. open and openStarted both register
 * their controller through add; openStarted takes the intent from the application's record of
 * started activities.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The screens a test opens, each started as the app starts it, all closed after the test. */
class Screens {
    /**
     * Controllers in the order they were opened; closeAll walks this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and idling the main looper then runs anything those
        // steps posted before the activity is handed back.
        ActivityController<T> controller = add(Robolectric.buildActivity(type, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen the last start asked for, which must be of the given class. */
    <T extends Activity> T openStarted(Class<T> type) {
        Intent intent;
        // Skips recorded starts until one names the requested class, so earlier starts of other
        // screens do not get in the way.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    <C extends ActivityController<?>> C add(C controller) {
        opened.add(controller);
        return controller;
    }

    void closeAll() {
        // Each controller is torn down in lifecycle order; the idle afterwards runs work posted
        // during destroy.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
