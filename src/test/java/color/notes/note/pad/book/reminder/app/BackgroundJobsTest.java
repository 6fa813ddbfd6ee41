/*
 * Drives the app's background parts by hand under Robolectric and checks what they leave behind.
 * setUp zeroes the static long fields of BootReceiver and NoteJobLocalService, and most tests then
 * call runKeepAliveJob, which checks the scheduled job, makes RemoteService answer the bind, runs
 * the job and creates the LocalService it starts. Each test then sends a broadcast or changes a
 * system shadow and idles the main looper so posted work runs. Results are read from shadows
 * (started activities, bound connections, posted notifications), shared preferences and the
 * database. tearDown destroys both services and takes the application off the default EventBus
 * before the next test.
 */
package color.notes.note.pad.book.reminder.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import color.notes.note.pad.book.reminder.app.broadcast.BootReceiver;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.service.LocalService;
import color.notes.note.pad.book.reminder.app.service.NoteJobLocalService;
import color.notes.note.pad.book.reminder.app.service.RemoteService;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditNoteActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.CallNoteActivity;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts that run without a screen, from the app's start: the keep-alive job, LocalService
 * bound to RemoteService, call notes, the clipboard notification and the restart after boot.
 * Robolectric runs no job and creates no service by itself: the tests do what the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The one context every helper uses for system services, broadcasts and shadow lookups.
     */
    private final ApplicationEx app = ApplicationEx.getInstance();
    /**
     * Set only by runKeepAliveJob and null in a test that never calls it, which is why tearDown
     * checks before destroying.
     */
    private ServiceController<RemoteService> remote;
    private ServiceController<LocalService> local;

    @Before
    public void setUp() throws Exception {
        // Empties the database so notes saved by an earlier test never show up in this test's
        // queries.
        TestDb.reset();
        // the restart throttles are static: a job run by the test before must not hold this one back
        for (Class<?> type : new Class<?>[]{BootReceiver.class, NoteJobLocalService.class}) {
            // Fields are matched by type and static modifier, not by name, so every static long of
            // both classes is reset to 0.
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == long.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    // Needed because the fields may be private.
                    field.setAccessible(true);
                    field.set(null, 0L);
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover tests that fail or return before runKeepAliveJob created the
        // services.
        if (local != null) {
            local.destroy();
        }
        if (remote != null) {
            remote.destroy();
        }
        // The default EventBus is a process-wide singleton, so a registration left here would
        // carry over into the next test.
        EventBus.getDefault().unregister(app);
        TestDb.reset();
    }

    /**
     * Runs main-looper tasks due within the duration while advancing Robolectric's clock;
     * Duration.ZERO runs only what is already due.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the keep-alive job as the system would, and creates RemoteService for LocalService's bind. */
    private void runKeepAliveJob() {
        // 12321 is the id the keep-alive job is expected under; a null here means neither the
        // app's start nor a boot scheduled it.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(12321);
        assertNotNull(job);
        assertEquals(NoteJobLocalService.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 = 900000 ms, a fifteen-minute period.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());

        // Created before LocalService starts so that its onBind can supply the binder registered
        // below.
        remote = Robolectric.buildService(RemoteService.class).create();
        Intent bind = new Intent(app, RemoteService.class);
        // Robolectric answers bindService only for intents registered like this, so LocalService's
        // later bind gets RemoteService's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), remote.get().onBind(bind));

        // The job is started with null parameters, so its start path must not read them; its only
        // expected effect is a startService for LocalService.
        Robolectric.buildService(NoteJobLocalService.class).create().get().onStartJob(null);
        // Returns the oldest recorded startService intent, so the job's first start must be
        // LocalService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        // Robolectric never creates a started service by itself, so the test builds it from the
        // same intent and delivers onStartCommand with flags 0 and start id 1.
        local = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
        idle(Duration.ZERO);
        // Exactly one connection after idling means LocalService bound to RemoteService once.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void theAppsStartRunsLocalServiceBoundToRemoteServiceWhichHearsWhenTheUserIsBack() throws Exception {
        runKeepAliveJob();

        // screen receiver -> UserPresentEvent -> PeriodicRefreshEvent -> LocalService (async) ->
        // RemoteService.tryStartSwipeService through the binder, after which the time is stamped
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The step runs off the main thread, so the loop alternates idling with 10 ms sleeps for
        // up to 200 rounds until the stamp leaves its default of 0.
        for (int i = 0; i < 200 && SharedPrefsHelper.getLong("ACTIVATE_SWIPE_SERVICE_TIME", 0) == 0; i++) {
            idle(Duration.ZERO);
            Thread.sleep(10);
        }
        assertTrue(SharedPrefsHelper.getLong("ACTIVATE_SWIPE_SERVICE_TIME", 0) > 0);
    }

    /**
     * Cancelling every job first means the job runKeepAliveJob finds can only have been scheduled
     * by the boot broadcast.
     */
    @Test
    public void aBootStartsTheLocalServiceAgain() {
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main-looper work posted by the boot receiver before the job is looked up.
        idle(Duration.ZERO);
        runKeepAliveJob();
    }

    private void endOutgoingCall(String number) {
        // The number arrives first in the outgoing-call broadcast, then the phone state returns to
        // idle, which the test treats as the end of the call.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(Duration.ZERO);
    }

    @Test
    public void anEndedOutgoingCallOpensTheCallNoteWhichSavesANoteTitledWithTheNumber() {
        SettingToggles.setSetting(app, SettingKeys.PHONE_CALL_KEY, true);
        runKeepAliveJob();

        endOutgoingCall("5551234");
        // Nothing opens right after the call; the 3 s idle below is what lets the delayed opening
        // fire.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(Duration.ofSeconds(3));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5551234", opened.getStringExtra("number"));

        CallNoteActivity screen = Robolectric.buildActivity(CallNoteActivity.class, opened).setup().get();
        // Set before the click so that the number is formatted for the US, which turns 5551234
        // into 555-1234 in the smsto link.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        screen.findViewById(R.id.iv_message).performClick();
        assertEquals("smsto:555-1234", shadowOf(app).getNextStartedActivity().getDataString());
        View save = screen.findViewById(R.id.tv_save);
        // Save starts disabled before any content has been typed.
        assertTrue(!save.isEnabled());
        ((EditText) screen.findViewById(R.id.edt_content)).setText("call back on Monday");
        save.performClick();

        // Only notes outside the recycle bin are queried; the call note must be the single one,
        // titled with the number and holding the typed text.
        List<Note> notes = NoteManager.getInstance().queryNotesWithRecycled(false);
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).getTitle().contains("5551234"));
        assertEquals("call back on Monday", notes.get(0).getContent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMissedIncomingCallOpensTheCallNoteAtOnce() {
        SettingToggles.setSetting(app, SettingKeys.PHONE_CALL_KEY, true);
        runKeepAliveJob();

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing with a number, followed by idle without answering, is the missed-call pattern.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle(Duration.ZERO);
        // Ringing alone opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The return to idle reaches listeners through the TelephonyManager shadow, not a
        // broadcast, and the note opens on the next zero-length idle.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        idle(Duration.ZERO);
        assertEquals("5550000", shadowOf(app).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void withCallNotesOffAnEndedCallOpensNothing() {
        SettingToggles.setSetting(app, SettingKeys.PHONE_CALL_KEY, false);
        runKeepAliveJob();

        endOutgoingCall("5551234");
        // 5 s is longer than the 3 s the enabled case needs, so a delayed opening would already
        // have fired.
        idle(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private List<Notification> notifications() {
        // Every notification the shadow holds as posted and not yet cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
        // Runs whatever the clipboard listener posted after the change.
        idle(Duration.ZERO);
    }

    @Test
    public void textCopiedInTheBackgroundIsOfferedAsANote() throws Exception {
        SettingToggles.setSetting(app, SettingKeys.COPY_NOTE_KEY, true);
        runKeepAliveJob();

        copy("copied in the app");
        // While the app's process looks in use, a copy posts nothing.
        assertEquals(0, notifications().size());

        // Reporting the app's own process as cached makes the app look backgrounded, the only case
        // in which this test expects a copy to be offered as a note.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        copy("milk, eggs");
        assertEquals(1, notifications().size());

        // Sending the content intent acts as a tap, which must open the editor with the copied
        // text as an extra.
        notifications().get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("milk, eggs", opened.getStringExtra("intent_key_clip_content"));

        // The expanded RemoteViews are inflated into a throwaway parent so their views can be
        // searched and clicked.
        View shown = notifications().get(0).bigContentView.apply(app, new FrameLayout(app));
        ArrayList<View> offer = new ArrayList<>();
        shown.findViewsWithText(offer, app.getString(R.string.txt_notify_clip), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, offer.size());
        // After the delete click and an idle, the notification must be gone.
        shown.findViewById(R.id.iv_delete).performClick();
        idle(Duration.ZERO);
        assertEquals(0, notifications().size());
    }
}
