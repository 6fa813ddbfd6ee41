/*
 * Drives LockScreenActivity under Robolectric with clicks, touches and broadcasts, then reads the
 * outcome back from its views, the note store and the preferences. Each test starts from an
 * emptied database and preferences, a newly created server config and the lock-screen setting on.
 * open() builds the activity and runs the main looper so that posted work settles. The helpers
 * share the controller and activity fields, and closeScreens destroys whatever they created. Lists
 * get an explicit measure and layout before their rows are read, because a RecyclerView has no
 * child rows until it is laid out.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.ui.widget.stars.SwipeStar;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen notes as the app shows them: LockScreenActivity with LockNotesFragment, its
 * bottom sheet list, the note and checklist editors, the menus, the wallpaper and the star.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /**
     * The application instance, used for settings, asset reads and broadcasts, so it outlives
     * every activity a test builds.
     */
    private final Context context = ApplicationEx.getInstance();
    private ActivityController<LockScreenActivity> controller;
    private LockScreenActivity lock;
    /**
     * Set only by mainListCount and destroyed after the test with the lock screen's controller.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void freshState() throws Exception {
        TestDb.reset();
        TestPrefs.reset();
        // The server config sits in a static field, so it is replaced through reflection before
        // every test; changes a test makes to it, as the scanner test does, therefore never reach
        // the next test.
        field(ServerConfigLoader.class, "serverConfig").set(null, SCObject.create());
        // The lock screen is on by default here; only closesAtOnceWhenTheSettingIsOff turns it
        // off, and it does so before open().
        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, true);
    }

    @After
    public void closeScreens() throws Exception {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so each test ends with its
            // activities fully destroyed.
            controller.pause().stop().destroy();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        // The database is emptied again on the way out, so no rows written here stay behind for
        // later test classes.
        TestDb.reset();
    }

    /**
     * getDeclaredField sees only fields declared on that exact class and throws
     * NoSuchFieldException for an unknown name, which fails the test.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void open() {
        // Reopening destroys the earlier instance first, so a test that opens twice sees only what
        // was persisted, not state held in memory.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        lock = controller.get();
        idle();
    }

    private static void idle() {
        // Moves the main looper's clock forward by 500 ms and runs everything due within that
        // window, so delayed posts such as animation ends are delivered too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        lock.findViewById(id).performClick();
        idle();
    }

    private void clickInPopup(int id) {
        // Takes the most recently shown popup, so it has to follow directly after the click that
        // opened the menu or the confirmation popup.
        PopupWindow popup = shadowOf(ApplicationEx.getInstance()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    private static void layout(View view) {
        // An exact size of 1080 by 3000 px is enough to lay out every row of the short lists used
        // here; getChildCount then counts the rows actually shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 3000);
    }

    private List<View> lockRows() {
        RecyclerView list = lock.findViewById(R.id.rv_lock_notes);
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private String rowText(View row) {
        return ((TextView) row.findViewById(R.id.tv_lock_note_content)).getText().toString();
    }

    private void writeTextNote(String text) {
        // The up arrow expands the bottom sheet before the add button is tapped; the editor's back
        // button is what makes the typed note appear in the list.
        click(R.id.iv_up_arrow);
        click(R.id.iv_add_note);
        ((EditText) lock.findViewById(R.id.edt_lock_note)).setText(text);
        click(R.id.iv_edit_note_back);
    }

    private int mainListCount() {
        // Builds a fresh MainActivity each call and counts the rows it shows; lock notes are
        // expected to stay out of this list.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = mainController.get().findViewById(R.id.rv_note_list);
        layout(list);
        return list.getChildCount();
    }

    /** Waits for a background decode posted back to the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with a 50 ms pause, about 5 s of real time, idling the looper
        // each round so results posted back from a background thread are delivered; the final
        // assert fails the test if the condition never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void closesAtOnceWhenTheSettingIsOff() {
        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, false);
        open();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aTypedLockNoteIsListedOnTheLockScreenOnly() {
        open();
        // With no lock notes the hint is visible; after one note is added it is GONE.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.tv_hint_note).getVisibility());
        writeTextNote("buy bread");

        List<View> rows = lockRows();
        assertEquals(1, rows.size());
        assertEquals("buy bread", rowText(rows.get(0)));
        assertEquals(View.GONE, lock.findViewById(R.id.tv_hint_note).getVisibility());
        assertEquals(1, NoteManager.getInstance().queryLockNotes().get(0).getType());
        // A note written on the lock screen is not shown in the main notes list.
        assertEquals(0, mainListCount());
    }

    @Test
    public void aTickedChecklistItemStaysTickedAfterReopening() {
        open();
        click(R.id.iv_up_arrow);
        click(R.id.iv_add_checklist);
        View editor = lock.findViewById(R.id.edt_lock_checklist);
        // Adding an item creates an empty checklist row; the item list is then laid out so that
        // its first child exists before text is typed into it.
        editor.findViewById(R.id.ly_add_item).performClick();
        idle();
        RecyclerView items = editor.findViewById(R.id.rv_check_list);
        layout(items);
        ((EditText) items.getChildAt(0).findViewById(R.id.edt_checklist)).setText("milk");
        click(R.id.iv_edit_note_back);

        CheckBox box = lockRows().get(0).findViewById(R.id.cb_checklist);
        assertFalse(box.isChecked());
        box.performClick();
        idle();

        // Reopening rebuilds the activity, so the ticked state has to be restored from storage.
        open();
        box = lockRows().get(0).findViewById(R.id.cb_checklist);
        assertTrue(box.isChecked());
        assertEquals(4, NoteManager.getInstance().queryLockNotes().get(0).getType());
    }

    @Test
    public void copyToNotebookMakesANoteThatMainLists() {
        open();
        writeTextNote("call mum");
        // Tapping a row opens that note in the text editor with its content filled in.
        lockRows().get(0).performClick();
        idle();
        assertEquals("call mum", ((EditText) lock.findViewById(R.id.edt_lock_note)).getText().toString());
        click(R.id.iv_copy_note);

        assertEquals(1, mainListCount());
        // queryNotesWithRecycled(false) is expected to return only the copy, while the lock note
        // is still stored on its own.
        Note copy = NoteManager.getInstance().queryNotesWithRecycled(false).get(0);
        assertEquals("call mum", copy.getContent());
        assertEquals(0, copy.getType());
        assertEquals(1, NoteManager.getInstance().queryLockNotes().size());
    }

    @Test
    public void deletingALockNoteRemovesIt() {
        open();
        writeTextNote("old");
        writeTextNote("keep");
        assertEquals(2, lockRows().size());
        // The row is found by its text, so the test does not rely on the order in which the two
        // notes are listed.
        for (View row : lockRows()) {
            if ("old".equals(rowText(row))) {
                row.performClick();
            }
        }
        idle();
        click(R.id.iv_edit_note_delete);
        // Deleting asks for confirmation in a popup, and the note is removed only after that
        // confirm tap.
        clickInPopup(R.id.tv_delete_confirm);

        List<View> rows = lockRows();
        assertEquals(1, rows.size());
        assertEquals("keep", rowText(rows.get(0)));
        assertEquals(1, NoteManager.getInstance().queryLockNotes().size());
    }

    /**
     * NATIVE graphics mode decodes real pixels, so sameAs compares image content; the test expects
     * screen/5.jpg by default, grid position 1 to give screen/2.jpg and position 2 to give
     * screen/3.jpg.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWallpaperChosenInTheGalleryBecomesTheBackground() throws Exception {
        open();
        View root = lock.findViewById(R.id.rl_lock_root);
        waitFor(() -> root.getBackground() instanceof BitmapDrawable);
        Bitmap before = ((BitmapDrawable) root.getBackground()).getBitmap();
        assertTrue(before.sameAs(BitmapUtils.getBitmapFromAssets(context, "screen/5.jpg")));

        click(R.id.iv_wall_menu);
        clickInPopup(R.id.tv_select_wall_paper);
        pickWallpaper(1);
        // Choosing from the gallery leaves no fragment on the back stack.
        assertEquals(0, lock.getSupportFragmentManager().getBackStackEntryCount());
        Bitmap wall2 = BitmapUtils.getBitmapFromAssets(context, "screen/2.jpg");
        waitFor(() -> ((BitmapDrawable) root.getBackground()).getBitmap().sameAs(wall2));

        // the same through the lock screen's own settings, which hide the rows of the whole app
        click(R.id.iv_wall_menu);
        clickInPopup(R.id.tv_preferences);
        assertEquals(View.GONE, lock.findViewById(R.id.layout_language).getVisibility());
        click(R.id.lockscreen_select_wallpaper);
        pickWallpaper(2);
        Bitmap wall3 = BitmapUtils.getBitmapFromAssets(context, "screen/3.jpg");
        waitFor(() -> ((BitmapDrawable) root.getBackground()).getBitmap().sameAs(wall3));
        // Back closes the settings fragment and empties the back stack.
        lock.onBackPressed();
        idle();
        assertEquals(0, lock.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theLockScreensSettingsShowAServerDefaultWithoutStoringIt() throws Exception {
        SCObject config = SCObject.create();
        // With cpn_def_on set, the copy box shows as checked, yet reading the setting with a
        // default of false still gives false, which shows nothing was stored.
        config.cpn_def_on = true;
        field(ServerConfigLoader.class, "serverConfig").set(null, config);
        open();
        click(R.id.iv_wall_menu);
        clickInPopup(R.id.tv_preferences);
        assertTrue(((CheckBox) lock.findViewById(R.id.checkbox_copy_to_note)).isChecked());
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.COPY_NOTE_KEY, false));
        // a tap still reaches the handler, which stores the choice
        click(R.id.checkbox_copy_to_note);
        // This read uses a default of true, so a false result means the tap stored an explicit
        // false.
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.COPY_NOTE_KEY, true));
    }

    private void pickWallpaper(int index) {
        RecyclerView grid = lock.findViewById(R.id.rv_wall_page);
        layout(grid);
        // Position index is counted among the grid's laid-out children, so it must be below the
        // number of rows that fit in 1080 by 3000 px.
        grid.getChildAt(index).findViewById(R.id.iv_wall_page_item).performClick();
        idle();
    }

    @Test
    public void theStarFollowsTheFingerAndPicksAWallpaper() throws Exception {
        open();
        SwipeStar swipeStar = lock.findViewById(R.id.swipe_btn);
        View star = swipeStar.getSwipeStar();
        // Touches start at the star's centre in SwipeStar's coordinates, so the first down event
        // lands on the star.
        float x = star.getLeft() + star.getWidth() / 2f;
        float y = star.getTop() + star.getHeight() / 2f;
        // Every event shares the down time t while event times grow, so the sequence reads as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        swipeStar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 10; dy <= 60; dy += 10) {
            swipeStar.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        // Six moves of 10 px each leave the finger 60 px below the start, and translationY is
        // expected to match within half a pixel.
        assertEquals(60f, star.getTranslationY(), 0.5f);
        // dragged back up: the star goes up with the finger
        for (int dy = 50; dy >= 20; dy -= 10) {
            swipeStar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 - dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        assertEquals(20f, star.getTranslationY(), 0.5f);
        // Lifting the finger is expected to pick a wallpaper in the background, stored under
        // WALL_PAGE as a file name from the screen asset folder.
        swipeStar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 20, 0));

        waitFor(() -> !SharedPrefsHelper.getString("WALL_PAGE", "").isEmpty());
        assertTrue(Arrays.asList(context.getAssets().list("screen"))
                .contains(SharedPrefsHelper.getString("WALL_PAGE", "")));
    }

    @Test
    public void swipingRightPastAQuarterCloses() {
        open();
        View root = lock.findViewById(R.id.rl_lock_root);
        int width = root.getWidth();
        // An eighth of the width stays below a quarter, so the root springs back to 0; a third is
        // past it and closes; for a 400 px width that is 50 px against 133 px.
        swipe(width / 8f);
        assertFalse(lock.isFinishing());
        assertEquals(0f, root.getTranslationX(), 0.5f);

        swipe(width / 3f);
        assertTrue(lock.isFinishing());
    }

    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        // Events go through the activity's own dispatchTouchEvent at x 10, y 300, so the swipe is
        // handled before any child view sees it.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 300, 0));
        idle();
    }

    @Test
    public void theScanButtonOpensTheScanner() {
        open();
        click(R.id.iv_scan);
        // getNextStartedActivity removes the intent it returns, so the second call sees only the
        // second start.
        Intent scanner = shadowOf(lock).getNextStartedActivity();
        assertEquals(ScannerCameraActivity.class.getName(), scanner.getComponent().getClassName());
        assertFalse(lock.isFinishing());

        // unless the server config lets the scanner open over it, the lock screen gives way
        ServerConfigLoader.getInstance().serverConfig().en_ov_lc_sc = false;
        click(R.id.iv_scan);
        assertEquals(ScannerCameraActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void homeKeyAndPhoneStateClose() {
        open();
        // The reason extra is set to homekey, as the system uses for a home key press.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(lock.isFinishing());

        open();
        context.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aClosedLockScreenStopsListeningForCalls() {
        open();
        TelephonyManager phone = (TelephonyManager) lock.getSystemService(Context.TELEPHONY_SERVICE);
        // The controller is set to null after destroying, so closeScreens does not destroy the
        // activity a second time.
        controller.pause().stop().destroy();
        controller = null;
        // After destroy the same listener is still the last one registered, but with LISTEN_NONE,
        // so it no longer receives call events.
        assertSame(lock.phoneStateListener, shadowOf(phone).getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }
}
