/*
 * Drives the app's note, checklist and label editors end to end under Robolectric. Each test
 * starts a screen, clicks and types into its views and idles the main looper so posted work runs.
 * It then reads back what the database, the alarm manager, the file system or the next started
 * intent holds. The database and preferences are reset before each test, and the database again
 * after it. Every activity opened goes through the Screens helper, so the after-hook can close
 * them all. The helpers chain: newTextNote starts the editor through BaseNoteActivity.start and
 * picks up the started activity with openStarted, and click always idles afterwards so dialogs and
 * list updates exist before the next view lookup.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.ImagePathClickSpan;
import color.notes.note.pad.book.reminder.app.note.StringClickableSpan;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note, checklist and label editors as the app starts them: what they store, share and
 * schedule, read through the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorsTest {

    /**
     * The Robolectric application, used to read the started-activity queue, string resources, file
     * directories and system services, and to send broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every activity a test opens, either built here or picked up after being started, so
     * closeAll can tear them down and no screen outlives its test.
     */
    private final Screens screens = new Screens();
    /**
     * A bare Activity opened before each test and used only as the caller passed to the editors'
     * static start methods.
     */
    private Activity launcher;

    @Before
    public void freshState() throws Exception {
        // Cleared before the launcher opens so no note, label or preference from another test is
        // visible.
        TestDb.reset();
        TestPrefs.reset();
        // Opened with no intent; it never shows content of its own.
        launcher = screens.open(Activity.class, null);
    }

    @After
    public void closeTheScreens() throws Exception {
        // Screens are closed before the reset, so whatever they write while shutting down is
        // cleared as well.
        screens.closeAll();
        TestDb.reset();
    }

    private static void idle() {
        // Runs all tasks already posted to the main looper, so dialog shows, list refreshes and
        // results handed back from background threads take effect before the next lookup or
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds in all, idling the looper
        // each round so results posted from worker threads arrive; the final assertTrue fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    private static void click(View view) {
        // Idling after the click matters because many click handlers open dialogs or update lists
        // through posted work.
        view.performClick();
        idle();
    }

    private static void clickIn(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /**
     * Same as the Activity overload, but looks the view up in a dialog's window, for buttons such
     * as save, confirm and delete.
     */
    private static void clickIn(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /**
     * setText goes straight to the field without focus or key events, so only text watchers and
     * later reads see the change.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void layout(View view) {
        // Measures at exactly 1080 px wide and at most 1800 px high, then lays out at the measured
        // size, so a RecyclerView binds rows and views get real positions for building touch
        // coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        // Only rows that fit in the 1800 px layout have a view holder; a position beyond them
        // returns null here and fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Note> savedNotes() {
        // Reads notes back through NoteManager rather than through any screen, so assertions check
        // what was actually persisted.
        return NoteManager.getInstance().queryNotesWithRecycled(false);
    }

    private AddEditNoteActivity newTextNote(String title, String content) {
        // -1L in the id slot starts a blank note; later calls pass a saved note's id to reopen
        // that note instead.
        BaseNoteActivity.start(launcher, -1L, -1L, 0);
        // Picks up the activity that the launcher's start call just queued.
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);
        type(editor, R.id.edt_title, title);
        type(editor, R.id.edt_content, content);
        return editor;
    }

    private Intent sharedIntent() {
        // Sharing goes through a chooser, with the real ACTION_SEND intent wrapped in
        // EXTRA_INTENT; getNextStartedActivity removes the intent it returns, so each share must
        // be read exactly once and in order.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static List<String> shownTitles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_note_list);
        layout(list);
        List<String> titles = new ArrayList<>();
        // Only attached rows are counted, so titles below the 1800 px layout height would be
        // missed; the callers hold one note.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aNewTextNoteIsSavedListedAndThenEdited() {
        // A real MainActivity taken through create, start and resume, added to screens so the
        // after-hook destroys it.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(mainScreen);
        MainActivity main = mainScreen.get();
        clickIn(main, R.id.fab_add_note);
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);
        type(editor, R.id.edt_title, "Groceries");
        type(editor, R.id.edt_content, "milk and bread");
        clickIn(editor, R.id.iv_confirm);
        // The editor finishing shows that confirm accepted the note and closed the screen.
        assertTrue(editor.isFinishing());

        // The list is checked after a pause and resume, the lifecycle the main screen goes through
        // when the editor closes over it.
        mainScreen.pause().resume();
        idle();
        assertEquals(Arrays.asList("Groceries"), shownTitles(main));

        // written a day ago: its date line keeps that date when the clock ticks
        Note stored = savedNotes().get(0);
        // Moves the creation time back by 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, so a date
        // line showing the current time would no longer match the stored one.
        stored.setCreateDate(stored.getCreateDate() - 24 * 60 * 60 * 1000L);
        NoteManager.getInstance().update(stored);
        // Row 0 is the only note, so tapping it reopens the stored note in a new editor.
        click(((RecyclerView) main.findViewById(R.id.rv_note_list)).getChildAt(0));
        AddEditNoteActivity again = screens.openStarted(AddEditNoteActivity.class);
        TextView date = again.findViewById(R.id.tv_date);
        assertEquals(DateFormatUtils.getDateTimeFormat(stored.getCreateDate()), date.getText().toString());
        // A TIME_TICK broadcast is what a clock-following label reacts to; the assertion after it
        // shows the stored date is still displayed.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(DateFormatUtils.getDateTimeFormat(stored.getCreateDate()), date.getText().toString());
        assertEquals("milk and bread", ((TextView) again.findViewById(R.id.edt_content)).getText().toString());
        type(again, R.id.edt_content, "milk, bread and eggs");
        clickIn(again, R.id.iv_confirm);

        // Saving the reopened note updated the same record rather than adding a second one, and
        // the title kept its value although only the content was retyped.
        assertEquals(1, savedNotes().size());
        assertEquals("milk, bread and eggs", savedNotes().get(0).getContent());
        assertEquals("Groceries", savedNotes().get(0).getTitle());
    }

    /** Picks the label of that name in the editor's label dialog and saves the pick. */
    private static void pickLabel(Activity editor, String name) {
        // Opening the label dialog is the latest dialog at this point, so getLatestDialog returns
        // it.
        clickIn(editor, R.id.iv_label);
        Dialog labels = ShadowDialog.getLatestDialog();
        RecyclerView list = labels.findViewById(R.id.rv_label_list);
        layout(list);
        // Every attached row whose text equals the name is clicked; a name with no match clicks
        // nothing, and tv_save still runs.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_txt)).getText().toString())) {
                click(list.getChildAt(i));
            }
        }
        clickIn(labels, R.id.tv_save);
    }

    @Test
    public void colourLabelAndMarkAreStoredAndAnEmptyNoteIsRefused() {
        // Labels go straight into the repository so the editor's label dialog has two rows to pick
        // from.
        for (String name : new String[] {"work", "home"}) {
            Label label = new Label();
            label.setLabel(name);
            LabelRepository.getInstance().insert(label);
        }

        // A title with empty content is refused: the content_none_hint toast appears, the editor
        // stays open and nothing is stored.
        AddEditNoteActivity empty = newTextNote("only a title", "");
        clickIn(empty, R.id.iv_confirm);
        assertEquals(empty.getString(R.string.content_none_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(0, savedNotes().size());

        // An empty title with content is accepted; on save the title becomes the
        // note_defalut_title string, as asserted below.
        AddEditNoteActivity editor = newTextNote("", "plan the week");
        clickIn(editor, R.id.iv_palette);
        Dialog colours = ShadowDialog.getLatestDialog();
        // Row 2 of the colour list is the colour the final assertion expects to be stored as
        // note_theme_blue.
        click(row(colours.findViewById(R.id.rv_color_list), 2));
        pickLabel(editor, "work");
        // sharing saves the note; the label picked after that is the one stored
        clickIn(editor, R.id.iv_share);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_share_text);
        pickLabel(editor, "home");
        // One click on the mark button leaves the stored note marked.
        clickIn(editor, R.id.iv_mark);
        clickIn(editor, R.id.iv_confirm);

        // Only one note exists, because the save triggered by sharing and the final confirm both
        // went to the same record.
        Note saved = savedNotes().get(0);
        assertEquals(editor.getString(R.string.note_defalut_title), saved.getTitle());
        assertEquals(editor.getResources().getColor(R.color.note_theme_blue), saved.getColor());
        assertEquals("home", saved.getLabel().getLabel());
        assertTrue(saved.getMarked());
    }

    private static void drag(RecyclerView list, int from, int to) {
        // Both rows are looked up through row, which lays the list out first, so their positions
        // are current.
        View moving = row(list, from);
        View handle = moving.findViewById(R.id.iv_drag_handle);
        // handle.getLeft() is relative to the handle's parent, taken here as the row, and adding
        // the row's left gives list coordinates; 1 px in keeps the touch inside the handle.
        float x = moving.getLeft() + handle.getLeft() + 1;
        float y = moving.getTop() + moving.getHeight() / 2f;
        // With rows 100 px tall at tops 200 and 100, dy is 100 − 200 − 2 = −102, so the finger
        // stops just above the target row's top edge.
        float dy = row(list, to).getTop() - moving.getTop() - 2;
        long t = SystemClock.uptimeMillis();
        // Down, a move at the same point, the real move and up are spaced 10 ms apart, all
        // dispatched to the list, which routes them to its touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling lets the reorder the drag posted reach the adapter before rows are read.
        idle();
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.edt_checklist)).getText().toString();
    }

    @Test
    public void aChecklistKeepsItsRowsChecksAndOrderAndClosingARowRemovesThatRow() {
        // -1L for both ids opens a blank checklist editor.
        AddEditCheckListActivity.start(launcher, -1L, -1L);
        AddEditCheckListActivity editor = screens.openStarted(AddEditCheckListActivity.class);
        RecyclerView list = editor.findViewById(R.id.rv_check_list);
        String[] texts = {"apples", "bread", "cheese"};
        // The editor starts with one row, so only later texts need ly_add_item first: three texts
        // take two clicks.
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                clickIn(editor, R.id.ly_add_item);
            }
            ((EditText) row(list, i).findViewById(R.id.edt_checklist)).setText(texts[i]);
        }
        // Checks row 1, "bread".
        click(row(list, 1).findViewById(R.id.cb_checklist));
        // Moving "cheese" from row 2 to row 1 gives the order apples, cheese, bread.
        drag(list, 2, 1);
        assertEquals("cheese", rowText(list, 1));
        clickIn(editor, R.id.iv_confirm);

        // Stored rows are joined with the platform line separator, each prefixed with "[ ] " or
        // "[x] " by its check state, in on-screen order.
        String separator = System.getProperty("line.separator");
        Note saved = savedNotes().get(0);
        // The stored type marks the note as a checklist rather than a text note.
        assertEquals(2, saved.getType());
        assertEquals("[ ] apples" + separator + "[ ] cheese" + separator + "[x] bread", saved.getContent());

        // Reopened by id, the rows come back as apples, cheese and checked bread, so dragging row
        // 2 to row 1 puts bread second.
        AddEditCheckListActivity.start(launcher, saved.getId(), -1L);
        AddEditCheckListActivity again = screens.openStarted(AddEditCheckListActivity.class);
        list = again.findViewById(R.id.rv_check_list);
        drag(list, 2, 1);
        assertEquals("bread", rowText(list, 1));
        // Closing row 1 removes bread, the checked row, so only apples and cheese are saved.
        click(row(list, 1).findViewById(R.id.iv_close));
        clickIn(again, R.id.iv_confirm);

        assertEquals("[ ] apples" + separator + "[ ] cheese", savedNotes().get(0).getContent());
    }

    @Test
    public void labelsAreAddedRenamedAndDeletedAndTheDrawerFollows() {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(mainScreen);
        MainActivity main = mainScreen.get();
        // The drawer's label list stays on the main screen behind the editor; the checks below
        // show it follows repository changes without being reopened.
        RecyclerView drawerLabels = main.findViewById(R.id.rv_label_list);
        clickIn(main, R.id.lv_create_new_label);
        AddEditLabelActivity editor = screens.openStarted(AddEditLabelActivity.class);

        // The name with spaces around it is stored as "work": retyping "work" is then refused as a
        // duplicate with the label_repetition_hint toast, and only one label exists.
        type(editor, R.id.edt_label, "  work ");
        clickIn(editor, R.id.iv_confirm);
        type(editor, R.id.edt_label, "work");
        clickIn(editor, R.id.iv_confirm);
        assertEquals(editor.getString(R.string.label_repetition_hint), ShadowToast.getTextOfLatestToast());
        List<Label> labels = LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc();
        assertEquals(1, labels.size());
        assertEquals("work", labels.get(0).getLabel());
        assertEquals(1, drawerLabels.getAdapter().getItemCount());

        RecyclerView list = editor.findViewById(R.id.rv_labels);
        // In this editor the row's text view is an EditText, so the label is renamed in place.
        EditText name = row(list, 0).findViewById(R.id.tv_item_txt);
        name.requestFocus();
        name.setText("office");
        // The right-hand icon saves the rename: the repository and the drawer's first row both
        // read "office" afterwards.
        click(row(list, 0).findViewById(R.id.iv_item_right_ic));
        assertEquals("office", LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc().get(0).getLabel());
        layout(drawerLabels);
        assertEquals("office", ((TextView) drawerLabels.getChildAt(0).findViewById(R.id.tv_item_txt)).getText().toString());

        // Rows are fetched again after the rename, since the list may have rebound them.
        row(list, 0).findViewById(R.id.tv_item_txt).requestFocus();
        // With the name focused, the left-hand icon deletes the label, emptying both the
        // repository and the drawer adapter.
        click(row(list, 0).findViewById(R.id.iv_item_ic));
        assertEquals(0, LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc().size());
        assertEquals(0, drawerLabels.getAdapter().getItemCount());
    }

    @Test
    public void aReminderSchedulesAnAlarmAndDeletingItCancelsTheAlarm() {
        // Saved first so the note has an id, then reopened through it so the reminder is stored on
        // an existing record.
        AddEditNoteActivity editor = newTextNote("dentist", "at nine");
        clickIn(editor, R.id.iv_confirm);
        Note saved = savedNotes().get(0);
        BaseNoteActivity.start(launcher, saved.getId(), -1L, 0);
        editor = screens.openStarted(AddEditNoteActivity.class);
        // The shadow records scheduled alarms instead of firing them, so their trigger times can
        // be read.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) editor.getSystemService(Context.ALARM_SERVICE));

        clickIn(editor, R.id.iv_reminder);
        Dialog reminder = ShadowDialog.getLatestDialog();
        ((Spinner) reminder.findViewById(R.id.spinner_date)).setSelection(1, false);
        // setSelection(1, false) picks the second date entry without animation; idling lets any
        // selection callback that was posted run before save.
        idle();
        clickIn(reminder, R.id.tv_save);

        long at = NoteManager.getInstance().queryUniqueByKey(saved.getId()).getReminderTime();
        // Entry 1 yields a time more than 12 × 3,600,000 ms = 12 hours ahead, and the scheduled
        // alarm fires at exactly the stored reminder time.
        assertTrue(at > System.currentTimeMillis() + 12 * 3600_000L);
        assertEquals(at, alarms.peekNextScheduledAlarm().triggerAtTime);
        // The reminder line in the editor turns visible once a reminder is set.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_reminder).getVisibility());

        clickIn(editor, R.id.iv_reminder);
        // Deleting from the reminder dialog both cancels the alarm and stores 0 as the reminder
        // time.
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_delete);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, NoteManager.getInstance().queryUniqueByKey(saved.getId()).getReminderTime());
    }

    /**
     * Native graphics mode gives real bitmap drawing and PNG encoding, which the image share and
     * the byte checks below rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteIsSharedAsTextAsAnImageAndAsAnHtmlArchive() throws Exception {
        // Storage permissions are granted on the shadow application so the image and archive saves
        // are not stopped at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AddEditNoteActivity editor = newTextNote("Trip", "Beach day");

        clickIn(editor, R.id.iv_share);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_share_text);
        assertTrue(sharedIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Beach day"));

        clickIn(editor, R.id.iv_share);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_share_image);
        // Choosing the image share starts ShareImageActivity from the editor.
        ShareImageActivity image = screens.openStarted(ShareImageActivity.class);
        // Laying out the decor view gives the note view a real size to render from.
        layout(image.getWindow().getDecorView());
        clickIn(image, R.id.iv_download);
        // The save finishes off the main thread, so the success toast is polled for rather than
        // checked at once.
        waitFor(() -> image.getString(R.string.txt_save_note_image_success).equals(ShadowToast.getTextOfLatestToast()));
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "ColorNoteImage").listFiles();
        assertEquals(1, pictures.length);
        byte[] png = Files.readAllBytes(pictures[0].toPath());
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        // The decoded picture is as wide as the laid-out ly_note_img view, so the note is rendered
        // at its on-screen width.
        assertEquals(image.findViewById(R.id.ly_note_img).getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        clickIn(editor, R.id.iv_share);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_share_html);
        File htmlDir = app.getExternalFilesDir("ColorNoteHtml");
        // The archive is ready when exactly one .zip and no other file remain in the folder.
        waitFor(() -> htmlDir.list((dir, name) -> name.endsWith(".zip")).length == 1
                && htmlDir.list((dir, name) -> !name.endsWith(".zip")).length == 0);
        Uri archive = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // The archive is handed on as a content URI, not as a file path.
        assertEquals("content", archive.getScheme());
        assertTrue(archive.getPath().endsWith(".zip"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // a file stands where the pictures folder would be made
        File folder = new File(Environment.getExternalStorageDirectory(), "ColorNoteImage");
        // mkdirs makes the external storage root, and createNewFile must succeed, so a plain file
        // occupies the pictures folder's path before any save.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        String fail = app.getString(R.string.txt_save_note_image_fail);

        clickIn(newTextNote("Trip", "Beach day"), R.id.iv_share);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_share_image);
        ShareImageActivity image = screens.openStarted(ShareImageActivity.class);
        layout(image.getWindow().getDecorView());
        clickIn(image, R.id.iv_download);
        // With the folder path taken by a file, the download reports the failure toast instead of
        // success.
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));

        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 × 8 PNG is enough for the preview to load and decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoPreviewActivity.start(launcher, photo.getPath());
        PhotoPreviewActivity preview = screens.openStarted(PhotoPreviewActivity.class);
        // The loading layout turning GONE marks the picture as loaded, before which the download
        // button is pressed too early.
        waitFor(() -> preview.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // Clears the earlier failure toast, so the next wait can only pass on a toast from the
        // preview's own download.
        ShadowToast.reset();
        clickIn(preview, R.id.iv_download);
        // The preview's download also reports failure while the file blocks the pictures folder.
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theClipboardNotificationAppendsItsTextAndClosingOpensTheNotesList() {
        // Posts the clipboard notification; its content intent is what a tap would send.
        NotificationUtils.showNoteClipboardNotify(app, "copied words");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow PendingIntent gives back the intent it wraps, so the editor can be built from
        // it directly.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Built outside screens, so this test destroys it by hand below.
        ActivityController<AddEditNoteActivity> screen = Robolectric.buildActivity(AddEditNoteActivity.class, tap).setup();
        idle();
        // Confirming the dialog shown on start puts the clipboard text into the empty content
        // field.
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        assertEquals("copied words", ((TextView) screen.get().findViewById(R.id.edt_content)).getText().toString());

        // Tearing the editor down starts MainActivity, read as the application's next started
        // activity.
        screen.pause().stop().destroy();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoteHoldingTheSameAudioTwiceShowsBothAndSharesThemAsContentUris() {
        String audio = new File(app.getFilesDir(), "talk.mp3").getPath();
        Note note = new Note();
        note.setTitle("twice");
        // The same path sits twice between audio tags with text around it, so each occurrence must
        // get its own span.
        note.setContent("a<audio>" + audio + "</audio>b<audio>" + audio + "</audio>c");
        NoteManager.getInstance().insert(note);
        BaseNoteActivity.start(launcher, note.getId(), -1L, 0);
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);

        EditText content = editor.findViewById(R.id.edt_content);
        StringClickableSpan[] spans = content.getText().getSpans(0, content.length(), StringClickableSpan.class);
        // Two spans and no raw tags show both tags were turned into clickable spans.
        assertEquals(2, spans.length);
        assertFalse(content.getText().toString().contains("<audio>"));

        // Selecting exactly the second span's range before the long click makes the popup act on
        // that occurrence.
        content.setSelection(content.getText().getSpanStart(spans[1]), content.getText().getSpanEnd(spans[1]));
        content.performLongClick();
        // The popup is read through the shadow application's latest popup window.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_audio));
        Uri shared = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // The audio is shared as a content URI, not as a file path.
        assertEquals("content", shared.getScheme());
    }

    @Test
    public void tappingAnImageOpensItsPreviewWhereDeletingRemovesItFromTheNote() throws Exception {
        File image = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8 × 8 PNG, so the editor can load the picture and the preview can delete the
            // file later.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Note note = new Note();
        note.setTitle("pictures");
        note.setContent("look<img>" + image.getPath() + "</img>");
        NoteManager.getInstance().insert(note);
        BaseNoteActivity.start(launcher, note.getId(), -1L, 0);
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);
        // Laying out the decor gives the content field a text Layout, which the tap coordinates
        // are computed from.
        layout(editor.getWindow().getDecorView());

        EditText content = editor.findViewById(R.id.edt_content);
        Layout lines = content.getLayout();
        // The image span's start offset locates the picture in the text.
        int at = content.getText().getSpanStart(content.getText().getSpans(0, content.length(), ImagePathClickSpan.class)[0]);
        // x is 1 px right of the span's start and y 1 px above the bottom of its line, both
        // shifted by the total padding into view coordinates.
        float x = content.getTotalPaddingLeft() + lines.getPrimaryHorizontal(at) + 1;
        float y = content.getTotalPaddingTop() + lines.getLineBottom(lines.getLineForOffset(at)) - 1;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at one point count as a tap, which starts the preview.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        PhotoPreviewActivity preview = screens.openStarted(PhotoPreviewActivity.class);

        clickIn(preview, R.id.iv_delete);
        // Confirming the delete dialog finishes the preview and removes the image span from the
        // editor's open text.
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        assertTrue(preview.isFinishing());
        assertEquals(0, content.getText().getSpans(0, content.length(), ImagePathClickSpan.class).length);
        // The file disappears off the main thread, so its removal is polled for.
        waitFor(() -> !image.exists());
        clickIn(editor, R.id.iv_confirm);
        // After the span is removed, saving stores only the surrounding text, "look" once trimmed.
        assertEquals("look", NoteManager.getInstance().queryUniqueByKey(note.getId()).getContent().trim());
    }
}
