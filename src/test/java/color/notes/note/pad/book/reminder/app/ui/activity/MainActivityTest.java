/*
 * Builds MainActivity under Robolectric over notes and labels inserted directly into the store,
 * then reads list rows, the header and dialogs back from the views. Data is saved before open(),
 * so the activity finds it when it first loads. The database is emptied before and after each
 * test, and preferences are reset before. Here idle() runs only what is already due on the main
 * looper and does not move its clock. shownTitles lays the list out at a fixed size, and row() and
 * the assertions rely on that layout.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app starts it: the notes list, the drawer filters, search and the recycle
 * bin, read through the views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshState() throws Exception {
        TestDb.reset();
        TestPrefs.reset();
    }

    @After
    public void closeTheScreen() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestDb.reset();
    }

    private Note save(String title, String content, long modified) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        // Create and modify dates get the same value, and the list order follows it: saving 100,
        // 300, 200 is shown as 300, 200, 100.
        note.setCreateDate(modified);
        note.setLastModifyDate(modified);
        NoteManager.getInstance().insert(note);
        return note;
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private List<String> shownTitles() {
        RecyclerView list = main.findViewById(R.id.rv_note_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        RecyclerView list = main.findViewById(R.id.rv_note_list);
        // Called only for its layout pass, so the list's children are current before they are
        // searched.
        shownTitles();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void confirmDialog() {
        // Confirms the newest dialog, so it must follow directly after the action that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    private String headerTitle() {
        return ((TextView) main.findViewById(R.id.tv_header_title)).getText().toString();
    }

    @Test
    public void listShowsSavedNotesNewestEditFirst() {
        save("first", "a", 100);
        save("third", "c", 300);
        save("second", "b", 200);
        open();
        assertEquals(Arrays.asList("third", "second", "first"), shownTitles());
    }

    @Test
    public void eachDrawerFilterShowsItsNotes() {
        save("plain", "text", 100);
        Note list = save("list", "[ ] milk", 200);
        // Type 2 is what the checklist filter is expected to select; the change is stored with
        // update because the note was already inserted.
        list.setType(2);
        NoteManager.getInstance().update(list);
        Note reminder = save("remind", "call", 300);
        // The reminder is set 3600000 ms, one hour, ahead, so it is still upcoming while the test
        // runs.
        reminder.setReminderTime(System.currentTimeMillis() + 3600000);
        NoteManager.getInstance().update(reminder);
        Note marked = save("star", "keep", 400);
        marked.setMarked(true);
        NoteManager.getInstance().update(marked);
        open();

        click(R.id.ly_checklist_note);
        assertEquals(Arrays.asList("list"), shownTitles());
        assertEquals(main.getString(R.string.title_checklist), headerTitle());
        click(R.id.ly_reminder_note);
        assertEquals(Arrays.asList("remind"), shownTitles());
        click(R.id.ly_marked_note);
        assertEquals(Arrays.asList("star"), shownTitles());
        click(R.id.ly_all_note);
        // All notes lists every note by last edit, newest first: 400, 300, 200, 100.
        assertEquals(Arrays.asList("star", "remind", "list", "plain"), shownTitles());
    }

    @Test
    public void aLabelFilterShowsOnlyThatLabelsNotes() {
        Label work = new Label();
        work.setLabel("work");
        // The label edited at 200 is expected first in the drawer, ahead of the one edited at 100.
        work.setLastModifyTime(200);
        LabelRepository.getInstance().insert(work);
        Label home = new Label();
        home.setLabel("home");
        home.setLastModifyTime(100);
        LabelRepository.getInstance().insert(home);
        Note report = save("report", "numbers", 100);
        report.setLabel(work);
        NoteManager.getInstance().update(report);
        Note garden = save("garden", "roses", 200);
        garden.setLabel(home);
        NoteManager.getInstance().update(garden);
        // A note with no label must not appear under the work filter.
        save("loose", "no label", 300);
        open();

        RecyclerView labels = main.findViewById(R.id.rv_label_list);
        labels.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        labels.layout(0, 0, 600, 2000);
        assertEquals(2, labels.getChildCount());
        assertEquals("work", ((TextView) labels.getChildAt(0).findViewById(R.id.tv_item_txt)).getText().toString());
        labels.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("report"), shownTitles());
        assertEquals("work", headerTitle());
    }

    @Test
    public void searchFindsNotesByAWordOfTheirText() {
        save("shopping", "buy milk and bread", 100);
        save("quote", "don't panic", 200);
        save("other", "nothing here", 300);
        Note old = save("old", "sour milk", 400);
        // The recycled note also contains milk, but the main list's search must leave it out.
        NoteManager.getInstance().recycleNote(old);
        open();

        click(R.id.iv_search);
        EditText search = main.findViewById(R.id.edt_search_header_content);
        search.setText("milk");
        assertEquals(Arrays.asList("shopping"), shownTitles());
        search.setText("don't");
        assertEquals(Arrays.asList("quote"), shownTitles());

        // the search keeps to the list it is shown on: in the recycle bin it finds recycled notes
        click(R.id.ly_recycler_bin);
        search.setText("milk");
        assertEquals(Arrays.asList("old"), shownTitles());
    }

    @Test
    public void deletedNotesGoToTheRecycleBinAndRestoreBringsThemBack() {
        save("a", "1", 100);
        save("b", "2", 200);
        save("c", "3", 300);
        open();

        // A long click starts selection with a, and the following click adds b to it.
        row("a").performLongClick();
        row("b").performClick();
        idle();
        click(R.id.iv_edit_header_delete);
        confirmDialog();
        assertEquals(Arrays.asList("c"), shownTitles());

        click(R.id.ly_recycler_bin);
        // The recycle bin shows b before a, newest edit first, the same order as the main list.
        assertEquals(Arrays.asList("b", "a"), shownTitles());
        // After confirming, restore empties the bin and all three notes are back in the main list.
        click(R.id.iv_undo);
        confirmDialog();
        assertEquals(new ArrayList<String>(), shownTitles());
        click(R.id.ly_all_note);
        assertEquals(Arrays.asList("c", "b", "a"), shownTitles());
    }

    @Test
    public void aPermissionRequestThatCameBackEmptyIsNotReportedAsGranted() {
        // A plain activity stands as the caller; the intent it starts is used to build
        // RuntimePermissionActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimePermissionActivity.startActivity(caller, "", 1002, Manifest.permission.READ_CONTACTS);
        RuntimePermissionActivity asking = Robolectric.buildActivity(RuntimePermissionActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Empty arrays model a request that came back with no answer; the extra is read with a
        // default of true, so the test passes only if false was put in explicitly.
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(shadowOf(asking).getResultIntent().getBooleanExtra("requested_permission", true));
    }
}
