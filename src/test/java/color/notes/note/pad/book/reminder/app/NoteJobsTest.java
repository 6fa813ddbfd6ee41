/*
 * Exercises NoteManager, ReminderUtils, NotificationUtils, AlarmSetter and NoteExportUtils against
 * a database reset before and after each test. save is the usual way in: it inserts a note with
 * both dates set to one value, which fixes the newest-edit-first order the list queries are
 * checked against. Reminder tests schedule an alarm, fire it through ShadowAlarmManager and idle
 * the main looper, so the receiver posts its notification and updates the note. The boot and
 * export tests run work off the main thread, so they poll with short sleeps until a result
 * appears.
 */
package color.notes.note.pad.book.reminder.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import color.notes.note.pad.book.reminder.app.broadcast.AlarmSetter;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditNoteActivity;
import color.notes.note.pad.book.reminder.app.utils.NoteExportUtils;
import color.notes.note.pad.book.reminder.app.utils.NoteNotificationClickManager;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.ReminderUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notes data jobs through the app's own classes: repository lists, reminders from the alarm
 * to the notification, rescheduling after boot, and the export archive.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /**
     * The application object, used as the context for the code under test and for every shadowed
     * system service.
     */
    private final Context context = ApplicationEx.getInstance();
    private NoteManager notes;

    @Before
    public void openTheDatabase() throws Exception {
        TestDb.reset();
        // Looked up after the reset in every setUp, so each test works on the emptied database.
        notes = NoteManager.getInstance();
    }

    @After
    public void closeTheDatabase() throws Exception {
        TestDb.reset();
    }

    /**
     * Creation and modification dates both get the value passed in, so it decides list order;
     * callers read getId from the returned object after the insert.
     */
    private Note save(String title, String content, int type, long modified) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        note.setType(type);
        note.setCreateDate(modified);
        note.setLastModifyDate(modified);
        notes.insert(note);
        return note;
    }

    /**
     * Titles in list order, so one assertEquals checks both which notes appear and their order.
     */
    private static List<String> titles(List<Note> list) {
        List<String> titles = new ArrayList<>();
        for (Note note : list) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void eachListHoldsItsNotesNewestEditFirst() {
        Label work = new Label();
        work.setLabel("work");
        LabelRepository.getInstance().insert(work);
        // The image path inside the tag must not count for search: the query for img below finds
        // nothing, although the tag is in this content.
        save("shopping", "milk <img>/x.png</img> and bread", 0, 1000);
        // Type 2 with checkbox lines joined by the parser's separator is the one note the
        // checklist query must return.
        save("todo", "[ ] call" + NoteContentParser.lineSeparator + "[x] pay", 2, 2000);
        Note starred = save("starred", "keep", 0, 3000);
        starred.setMarked(true);
        notes.update(starred);
        Note dentist = save("dentist", "tuesday", 0, 4000);
        dentist.setReminderTime(5000);
        notes.update(dentist);
        Note report = save("report", "draft", 0, 5000);
        report.setLabel(work);
        notes.update(report);
        // Type 1 puts the note only in the locked list and keeps it out of the ordinary one.
        save("secret", "hidden", 1, 6000);
        // Recycled, it leaves every list except the recycled one, even though it has the newest
        // date.
        notes.recycleNote(save("old", "gone", 0, 7000));

        assertEquals(Arrays.asList("report", "dentist", "starred", "todo", "shopping"), titles(notes.queryNotesWithRecycled(false)));
        assertEquals(Arrays.asList("todo"), titles(notes.queryNotesWithChecklistAndRecycled(false)));
        assertEquals(Arrays.asList("dentist"), titles(notes.queryNotesWithReminderAndRecycled(false)));
        assertEquals(Arrays.asList("starred"), titles(notes.queryNotesWithMarkedAndRecycled(false)));
        assertEquals(Arrays.asList("report"), titles(notes.queryNotesWithLabelAndRecycled(work, false)));
        assertEquals(Arrays.asList("old"), titles(notes.queryNotesWithRecycled(true)));
        assertEquals(Arrays.asList("secret"), titles(notes.queryLockNotes()));
        // Search matches substrings of the content (bread) and of the title (dent, since the
        // dentist note's content is tuesday).
        assertEquals(Arrays.asList("shopping"), titles(notes.queryNotesWithRecycled(false, "bread")));
        assertEquals(Arrays.asList("dentist"), titles(notes.queryNotesWithRecycled(false, "dent")));
        assertEquals(0, notes.queryNotesWithRecycled(false, "img").size());
        // Reading back by key returns the label attached through update.
        assertEquals("work", notes.queryUniqueByKey(report.getId()).getLabel().getLabel());
    }

    @Test
    public void aNoteIsEditedRecycledRestoredAndDeleted() {
        Note note = save("a", "first", 0, 1000);
        note.setContent("changed");
        notes.update(note);
        assertEquals("changed", notes.queryUniqueByKey(note.getId()).getContent());

        // Recycling moves the note into the recycled list; clearing the flag and updating below is
        // all that restoring it takes.
        notes.recycleNotes(Arrays.asList(note));
        assertEquals(0, notes.queryNotesWithRecycled(false).size());
        assertEquals(1, notes.queryNotesWithRecycled(true).size());

        note.setRecycled(false);
        notes.update(note);
        assertEquals(1, notes.queryNotesWithRecycled(false).size());

        notes.delete(note);
        assertNull(notes.queryUniqueByKey(note.getId()));
    }

    @Test
    public void aOneOffReminderFiresItsNotificationAndIsCleared() {
        // 3600_000 ms is one hour ahead, so the alarm is still in the future when it is scheduled.
        long at = System.currentTimeMillis() + 3600_000L;
        Note note = save("call mum", "at six", 0, 1111);
        note.setReminderTime(at);
        notes.update(note);

        ReminderUtils.addReminder(context, note);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm must trigger at exactly the stored reminder time.
        assertEquals(at, alarm.triggerAtTime);

        alarms().fireAlarm(alarm);
        // Firing sends the alarm's broadcast; idling runs the work it posts, which shows the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        View view = shown.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("call mum", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("at six", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        // Reads the intent wrapped in the PendingIntent without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AddEditNoteActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals((long) note.getId(), tap.getLongExtra("noteId", -1));
        assertEquals("from_notify_reminder", tap.getStringExtra("flow_start_from"));
        // A one-off reminder is reset to 0 once it has fired.
        assertEquals(0, notes.queryUniqueByKey(note.getId()).getReminderTime());
    }

    @Test
    public void theClipboardNotificationsCloseButtonRemovesIt() {
        // Registers the handler for notification button clicks before the notification is shown,
        // so the close click below has somewhere to go.
        new NoteNotificationClickManager(context).registerNotifyBtnClickReceiver(context);
        NotificationUtils.showNoteClipboardNotify(context, "copied");
        assertEquals(1, notifications().size());

        View view = notifications().get(0).bigContentView.apply(context, new FrameLayout(context));
        view.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, notifications().size());
    }

    @Test
    public void aDailyReminderIsScheduledAgainForItsNextTime() {
        // One day and one minute ago: that time of day has already passed today, so the next daily
        // slot falls within the coming 24 hours, about 23 h 59 min ahead.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, -1);
        due.add(Calendar.MINUTE, -1);
        Note note = save("pills", "", 0, 2222);
        note.setReminderTime(due.getTimeInMillis());
        // Mode 1 is the repeating mode this test treats as daily, and it must still be 1 after the
        // firing.
        note.setReminderMode(1);
        notes.update(note);

        ReminderUtils.addReminder(context, note);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications().size());
        // The fired alarm is replaced by exactly one new alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        long ahead = next.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 24 * 3600_000L);
        // Hour and minute stay the same; only the date moves forward.
        assertEquals(due.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
        assertEquals(due.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
        assertEquals(1, notes.queryUniqueByKey(note.getId()).getReminderMode());
    }

    @Test
    public void whereWeeksStartOnMondayAWeeklyReminderOnAnyDayIsDueWithinAWeek() {
        Locale locale = Locale.getDefault();
        // The French locale starts weeks on Monday, which changes Calendar's week fields; the
        // finally block restores the old default for later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            for (int day = 0; day < 7; day++) {
                Calendar due = Calendar.getInstance();
                // Seven consecutive days three weeks back, one per note, cover every weekday.
                due.add(Calendar.DAY_OF_MONTH, day - 21);
                Note note = save("class " + day, "", 0, 5000 + day);
                note.setReminderTime(due.getTimeInMillis());
                // Mode 2 is the weekly mode under test.
                note.setReminderMode(2);
                notes.update(note);
                ReminderUtils.addReminder(context, note);
            }
            Calendar weekAhead = Calendar.getInstance();
            weekAhead.add(Calendar.DAY_OF_MONTH, 7);
            assertEquals(7, alarms().getScheduledAlarms().size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                // Every next time must fall after now and no later than seven days ahead, whatever
                // its weekday.
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= weekAhead.getTimeInMillis());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aReminderTapStillOpensItsNoteAfterAClipboardNotification() throws Exception {
        // Sets the static id counter through reflection so the reminder below is posted under
        // 1231, the id that is read back once the clipboard notification has been shown.
        Field ids = NotificationUtils.class.getDeclaredField("mNotificationId");
        ids.setAccessible(true);
        ids.setInt(null, 1231); // the first reminder of the process
        Note note = save("dentist", "at ten", 0, 6666);
        NotificationUtils.showNoteReminderNotify(context, note);
        // Shown after the reminder; the reminder's tap must still carry its own note id and no
        // clip content.
        NotificationUtils.showNoteClipboardNotify(context, "copied");

        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1231).contentIntent.send();
        Intent tap = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals((long) note.getId(), tap.getLongExtra("noteId", -1));
        assertNull(tap.getStringExtra("intent_key_clip_content"));
    }

    @Test
    public void alarmsAreSetAgainAfterBoot() throws Exception {
        // Two hours ahead versus two hours behind: only the future reminder may be scheduled
        // again, and the past one must be cleared.
        long at = System.currentTimeMillis() + 7200_000L;
        Note coming = save("coming", "", 0, 3333);
        coming.setReminderTime(at);
        notes.update(coming);
        Note missed = save("missed", "", 0, 4444);
        missed.setReminderTime(System.currentTimeMillis() - 7200_000L);
        notes.update(missed);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        BroadcastReceiver setter = null;
        // Resolving through the manifest's BOOT_COMPLETED filter also checks that AlarmSetter is
        // declared for it.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            if (info.activityInfo.name.equals(AlarmSetter.class.getName())) {
                // Created with its no-argument constructor and called directly with the boot
                // intent.
                setter = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            }
        }
        assertNotNull("AlarmSetter receives BOOT_COMPLETED", setter);
        setter.onReceive(context, boot);
        // Rescheduling runs off the main thread: poll up to 500 × 10 ms for the first alarm, then
        // wait 100 ms more so a second alarm, if one were set, would show in the count.
        for (int i = 0; i < 500 && alarms().getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);

        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(0, notes.queryUniqueByKey(missed.getId()).getReminderTime());
    }

    @Test
    public void exportingTwoNotesGivesAPasswordZipOfTheirPages() throws Exception {
        File image = new File(context.getFilesDir(), "photo");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 PNG gives the note a real image file to copy into the archive.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This path points at a file that is never written, so the export has no recording to
        // pack.
        String lostRecording = new File(context.getFilesDir(), "gone.mp3").getPath();
        Note trip = save("Trip", "Beach day<img>" + image.getPath() + "</img><audio>" + lostRecording + "</audio>", 0, 1000);
        Note list = save("List", "[ ] milk", 2, 2000);
        final List<Boolean> finished = new ArrayList<>();

        // The zip path comes back at once, while onFinish reports the outcome later, so the test
        // waits for it below.
        String zipPath = NoteExportUtils.exportData(context, Arrays.asList(trip, list), "1234", new NoteExportUtils.ExportCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish(boolean success) {
                finished.add(success);
            }
        });
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, so a callback posted to the
        // main looper can run.
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(true), finished);
        ZipFile zip = new ZipFile(zipPath);
        assertTrue(zip.isEncrypted());
        // The same password that was given to exportData opens the archive.
        zip.setPassword("1234".toCharArray());
        StringBuilder pages = new StringBuilder();
        int attachments = 0;
        for (FileHeader header : zip.getFileHeaders()) {
            if (header.getFileName().endsWith(".html")) {
                try (InputStream in = zip.getInputStream(header)) {
                    // The \A delimiter makes Scanner return the whole stream as one token.
                    pages.append(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            } else if (!header.isDirectory()) {
                attachments++;
            }
        }
        assertTrue(pages.toString(), pages.indexOf("Beach day") >= 0 && pages.indexOf("milk") >= 0);
        // The image is linked from the attachment folder, the missing recording gets no audio tag,
        // and the image is the only non-html file entry.
        assertTrue(pages.toString(), pages.indexOf("<img src=\"./attachment/") >= 0);
        assertTrue(pages.toString(), pages.indexOf("<audio") < 0);
        assertEquals(1, attachments);
    }
}
