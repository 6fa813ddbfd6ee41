/*
 * Drives the real settings screen under Robolectric and follows each action into the code that
 * reads it: stored toggles, the clipboard watcher, the PIN lock started by the splash and main
 * screens, and the language, swipe, wallpaper and export screens. Every test starts from
 * freshState, which wipes the database, the preferences and the static fields that outlive a test
 * in the same JVM, and ends in closeAndRestoreLocale, which destroys the controllers kept in
 * fields. Helpers click a view and then drain the main looper so posted work lands before the
 * asserts. Screens that the settings start are built by hand from the intents it recorded.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.LocaleList;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.clipboard.ClipboardWatcher;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.model.event.WallPageChangeEvent;
import color.notes.note.pad.book.reminder.app.ui.widget.ProcessingDialog;
import color.notes.note.pad.book.reminder.app.utils.FileUtils;
import color.notes.note.pad.book.reminder.app.utils.NoteExportUtils;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;
import color.notes.note.pad.book.reminder.app.utils.swipe.EasySwipeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the app starts it: its toggles and what reads them, the PIN rows and the
 * PIN lock they lead to, and the rows that open the language, easy swipe, wallpaper and export
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application instance, used for system services, permission grants and setting lookups.
     */
    private final Context context = ApplicationEx.getInstance();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private ActivityController<MainActivity> mainController;
    /**
     * Captured before each test so the default locale can be put back afterwards.
     */
    private Locale localeBefore;
    /**
     * Counted by the EventBus subscriber below while this test object is registered.
     */
    private int wallpaperEvents;

    /**
     * Static state survives from one test to the next in the same JVM, so each value the app keeps
     * in a static field is put back to a known start here.
     */
    @Before
    public void freshState() throws Exception {
        localeBefore = Locale.getDefault();
        TestDb.reset();
        TestPrefs.reset();
        // Private static fields are replaced through reflection with a fresh config, so a config
        // changed by one test never reaches the next.
        field(ServerConfigLoader.class, "serverConfig").set(null, SCObject.create());
        PinCodeUtils.checked = false;
        PinCodeUtils.backgroundTime = 0;
        PinCodeUtils.delayTime = 0;
        PinCodeUtils.setNeedCheckPinCode(false);
        field(ServerConfigManager.class, "serverConfig").set(null, SCObject.create());
        // Nulling easySwipeOn and its callback means no swipe state is carried over into the next
        // test.
        field(com.quick.easyswipe.EasySwipeManager.class, "easySwipeOn").set(null, null);
        field(com.quick.easyswipe.EasySwipeManager.class, "serverConfigCallback").set(null, null);
    }

    /**
     * The settings screen is destroyed first, then the main screen, and the database is wiped
     * again afterwards.
     */
    @After
    public void closeAndRestoreLocale() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        TestDb.reset();
        // Both the Java default and the Android locale list are reset, so a locale set during a
        // test does not reach later tests.
        Locale.setDefault(localeBefore);
        LocaleList.setDefault(new LocaleList(localeBefore));
    }

    /**
     * Looks up a declared field, including a private one, and makes it writable; passing null to
     * set writes the static value.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Builds the settings screen through create, start and resume, then runs whatever the startup
     * posted.
     */
    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks run their handlers at once, but work those handlers post to the main looper only runs
     * after the idle.
     */
    private void click(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    private CheckBox box(int id) {
        return settings.findViewById(id);
    }

    /**
     * Unlike press, this does not idle: setting text is treated as input, and the asserts that
     * follow call press.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * The lock box is unchecked at this point, so clicking it opens the dialog that sets a PIN;
     * getLatestDialog picks up that dialog. The PIN and the e-mail are each entered twice before
     * saving.
     */
    private void setPinThroughTheScreen(String pin) {
        click(R.id.checkbox_password_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_input_pwd, pin);
        type(dialog, R.id.edt_confirm_pwd, pin);
        type(dialog, R.id.edt_input_email, "me@example.org");
        type(dialog, R.id.edt_confirm_email, "me@example.org");
        press(dialog, R.id.tv_save);
    }

    /** The app's only process, in front or behind. */
    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow activity manager reports this one-entry process list to code that asks which
        // processes are running.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Each toggle is clicked on the real screen, then read back through SettingToggles with the
     * key its reader uses.
     */
    @Test
    public void eachToggleWritesTheKeyItsReaderUses() throws Exception {
        // The server config turns the lock screen on by default, so the box starts checked without
        // any stored value.
        SCObject config = SCObject.create();
        config.lc_nt_def_on = true;
        field(ServerConfigLoader.class, "serverConfig").set(null, config);
        open();
        // a setting never set shows the server's default, and showing it stores nothing
        assertTrue(box(R.id.checkbox_lockscreen).isChecked());
        assertFalse(box(R.id.checkbox_copy_to_note).isChecked());
        // Reading with a default of false returns false, which shows that no value was stored just
        // because the box was displayed.
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.LOCK_SCREEN_KEY, false));

        click(R.id.checkbox_lockscreen);
        // Reading with a default of true now returns false, so the click stored an explicit off.
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.LOCK_SCREEN_KEY, true));
        assertEquals(View.GONE, settings.findViewById(R.id.lockscreen_more).getVisibility());

        // the call note asks for the phone permissions first and is stored once they are granted
        click(R.id.checkbox_call_note);
        // The first click stores nothing; it only records a permission request.
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.PHONE_CALL_KEY, false));
        assertNotNull(shadowOf(settings).getLastRequestedPermission());
        shadowOf(ApplicationEx.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        // The test calls the result callback itself after granting. The arrays are empty, so the
        // box can only turn on if the activity checks the granted permissions itself.
        settings.onRequestPermissionsResult(1239, new String[0], new int[0]);
        assertTrue(box(R.id.checkbox_call_note).isChecked());
        assertTrue(SettingToggles.isSettingOn(context, SettingKeys.PHONE_CALL_KEY, false));

        // copy to note: the clipboard watcher offers copied text only while the setting is on
        appInFront(false);
        ClipboardWatcher watcher = new ClipboardWatcher(context);
        watcher.registerClipboardChangeListener();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "first copy"));
        idle();
        // With the setting off, the first copy posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        click(R.id.checkbox_copy_to_note);
        assertTrue(SettingToggles.isSettingOn(context, SettingKeys.COPY_NOTE_KEY, false));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "second copy"));
        idle();
        // Once the setting is on, the second copy posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The listener is removed so the watcher stops following the clipboard once the test ends.
        watcher.unregisterClipboardChangeListener();
    }

    /**
     * The lock the screen below started: a wrong PIN is refused, the right one (2580) closes it and
     * the screen below comes back without starting another lock. Returns the lock's intent.
     */
    private Intent passTheLock(ActivityController<? extends Activity> below) {
        // The screen below records the lock as a start for result, and the intent it returns is
        // used to build the lock.
        Intent lock = shadowOf(below.get()).getNextStartedActivityForResult().intent;
        assertEquals(PinCodeLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lifecycle follows the device's order: the screen below pauses, the lock is created
        // and resumed, and only then is the screen below stopped.
        below.pause();
        ActivityController<PinCodeLockActivity> pinController =
                Robolectric.buildActivity(PinCodeLockActivity.class, lock).setup();
        below.stop();
        PinCodeLockActivity pinScreen = pinController.get();
        int[] fields = {R.id.edt_pwd_1, R.id.edt_pwd_2, R.id.edt_pwd_3, R.id.edt_pwd_4};
        // Typing "2581" one digit per field fills all four fields and is refused. Changing only
        // the fourth field to "0" then makes 2580, which is accepted.
        String wrong = "2581";
        for (int i = 0; i < 4; i++) {
            ((EditText) pinScreen.findViewById(fields[i])).setText(wrong.substring(i, i + 1));
        }
        assertFalse(pinScreen.isFinishing());
        assertEquals(pinScreen.getString(R.string.txt_password_incorrect), ShadowToast.getTextOfLatestToast());

        ((EditText) pinScreen.findViewById(R.id.edt_pwd_4)).setText("0");
        assertTrue(pinScreen.isFinishing());
        pinController.pause();
        // The way back mirrors the way in: the lock pauses, the screen below resumes, and the lock
        // is stopped and destroyed last.
        below.restart().start().resume();
        idle();
        // No second start for result may be recorded, which shows that coming back from the lock
        // does not ask for the PIN again.
        assertNull(shadowOf(below.get()).getNextStartedActivityForResult());
        pinController.stop().destroy();
        return lock;
    }

    @Test
    public void aPinSetHereLocksTheAppWhenItComesBack() {
        open();
        // A PIN set on the screen is stored, checks the box and shows the change row.
        setPinThroughTheScreen("2580");
        assertTrue(PinCodeUtils.pinCodeEquals("2580"));
        assertTrue(box(R.id.checkbox_password_lock).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_change_pwd).getVisibility());

        // the app started anew: the splash hands on to the main list, which shows the lock once
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The main looper's clock is moved forward by eight seconds, so delayed posts from the
        // splash run and record its start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent toMain = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        splash.pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle();
        // The main screen is built from the splash's own intent, so it starts exactly as the app
        // would start it.
        passTheLock(mainController);

        // leaving the app and coming back shows it once, each time
        Intent lock = null;
        // Two rounds check that the lock appears again on every return from the background, not
        // just the first one.
        for (int i = 0; i < 2; i++) {
            appInFront(false);
            // The process is reported as behind while the settings stop, and in front again before
            // they restart.
            controller.pause().stop();
            appInFront(true);
            controller.restart().start().resume();
            idle();
            lock = passTheLock(controller);
        }

        // a forgotten PIN is replaced after the e-mail set with it is given
        PinCodeLockActivity pinScreen = Robolectric.buildActivity(PinCodeLockActivity.class, lock).setup().get();
        pinScreen.findViewById(R.id.tv_forget_pwd).performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) find.findViewById(R.id.content_container)).getChildAt(0)).setText("you@example.org");
        press(find, R.id.tv_next);
        assertNull(find.findViewById(R.id.edt_input_pwd));
        ((EditText) ((ViewGroup) find.findViewById(R.id.content_container)).getChildAt(0)).setText("me@example.org");
        press(find, R.id.tv_next);
        type(find, R.id.edt_input_pwd, "1357");
        type(find, R.id.edt_input_confirm_pwd, "1357");
        press(find, R.id.tv_next);
        assertTrue(PinCodeUtils.pinCodeEquals("1357"));
    }

    @Test
    public void thePinIsRemovedOnlyWithTheRightPinAndCanBeChanged() {
        // A PIN and an e-mail are stored directly before the screen opens, so the box starts
        // checked.
        PinCodeUtils.savePinCode("1111");
        PinCodeUtils.saveEmail("me@example.org");
        PinCodeUtils.checked = true;
        open();
        assertTrue(box(R.id.checkbox_password_lock).isChecked());

        click(R.id.tv_change_pwd);
        Dialog change = ShadowDialog.getLatestDialog();
        type(change, R.id.edt_input_pwd, "2222");
        // The two PIN entries differ, so saving leaves the dialog open and the old PIN in place.
        type(change, R.id.edt_confirm_pwd, "2223");
        type(change, R.id.edt_input_email, "new@example.org");
        type(change, R.id.edt_confirm_email, "new@example.org");
        press(change, R.id.tv_save);
        assertTrue(change.isShowing());
        assertTrue(PinCodeUtils.pinCodeEquals("1111"));
        type(change, R.id.edt_confirm_pwd, "2222");
        press(change, R.id.tv_save);
        assertFalse(change.isShowing());
        assertTrue(PinCodeUtils.pinCodeEquals("2222"));
        assertTrue(PinCodeUtils.emailEquals("new@example.org"));

        // Clicking the checked box opens a dialog that asks for the current PIN before removing
        // it.
        click(R.id.checkbox_password_lock);
        Dialog remove = ShadowDialog.getLatestDialog();
        // "1111" was the PIN before the change, so it no longer removes anything; only "2222"
        // does.
        type(remove, R.id.edt_input_pwd, "1111");
        press(remove, R.id.tv_confirm);
        assertTrue(PinCodeUtils.hasPinCode());
        type(remove, R.id.edt_input_pwd, "2222");
        press(remove, R.id.tv_confirm);
        assertFalse(PinCodeUtils.hasPinCode());
        assertFalse(box(R.id.checkbox_password_lock).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_change_pwd).getVisibility());
    }

    @Test
    public void choosingALanguageRestartsTheMainScreenInIt() {
        open();
        click(R.id.layout_language);
        Intent languageIntent = shadowOf(settings).getNextStartedActivity();
        LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class, languageIntent)
                .setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        // A ListView creates no child rows until it is measured and laid out, so a 1080 by 3000
        // pixel frame is forced first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        assertEquals("Deutsch", ((TextView) list.getChildAt(3).findViewById(R.id.txt_lang)).getText().toString());
        // The row at position 3 is picked both as a view and as a position, the way a tap on it
        // would be delivered.
        list.performItemClick(list.getChildAt(3), 3, 0);
        idle();

        // the most recent start first: back to the settings, after the main screen's restart
        assertEquals(SettingsActivity.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(languages.isFinishing());

        // The main screen is rebuilt from the restart intent, and its drawer labels must then come
        // from the German resources.
        mainController = Robolectric.buildActivity(MainActivity.class, restart).setup();
        MainActivity main = mainController.get();
        idle();
        assertEquals("Alle Notizen", ((TextView) main.findViewById(R.id.ly_all_note)).getText().toString());
        assertEquals("Einstellungen", ((TextView) main.findViewById(R.id.ly_drawer_preferences)).getText().toString());
    }

    @Test
    public void easySwipeStartsAsTheServerSays() throws Exception {
        // The server's swipe default is turned on before the swipe manager starts, so the box
        // reads that default.
        SCObject config = SCObject.create();
        config.esp_config.esp_def_on = true;
        field(ServerConfigManager.class, "serverConfig").set(null, config);
        EasySwipeManager.getInstance().initEasySwipe(ApplicationEx.getInstance());
        SwipeSettingActivity swipe = Robolectric.buildActivity(SwipeSettingActivity.class).setup().get();
        assertTrue(((CheckBox) swipe.findViewById(R.id.checkbox_easy_swipe)).isChecked());
    }

    @Test
    public void easySwipeTurnsOnOnlyWithTheOverlayPermission() throws Exception {
        // Overlays start out not allowed, and the overlay settings intent is made to resolve to a
        // settings screen, so a package manager lookup of that intent finds a match.
        ShadowSettings.setCanDrawOverlays(false);
        Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        ResolveInfo overlayScreen = new ResolveInfo();
        overlayScreen.activityInfo = new ActivityInfo();
        overlayScreen.activityInfo.packageName = "com.android.settings";
        overlayScreen.activityInfo.name = "OverlaySettings";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(overlaySettings, overlayScreen);
        open();
        click(R.id.layout_easy_swipe);
        Intent swipeIntent = shadowOf(settings).getNextStartedActivity();
        SwipeSettingActivity swipe = Robolectric.buildActivity(SwipeSettingActivity.class, swipeIntent).setup().get();
        CheckBox swipeBox = swipe.findViewById(R.id.checkbox_easy_swipe);
        assertFalse(swipeBox.isChecked());

        // asked, then denied: the box unchecks and the swipe stays off
        swipeBox.performClick();
        // Clicking the box records a start for result of the overlay settings intent rather than
        // turning the swipe on.
        ShadowActivity.IntentForResult ask = shadowOf(swipe).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // receiveResult hands the result to the activity, which sees overlays still not allowed
        // and a cancelled result.
        shadowOf(swipe).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(swipeBox.isChecked());
        assertFalse(com.quick.easyswipe.EasySwipeManager.isEasySwipeOn());

        // asked again and granted: on, and the screen shows it on when opened again
        swipeBox.performClick();
        ask = shadowOf(swipe).getNextStartedActivityForResult();
        // Overlays are allowed before the result arrives, so the check that follows the result
        // finds the permission.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(swipe).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(swipeBox.isChecked());
        assertTrue(com.quick.easyswipe.EasySwipeManager.isEasySwipeOn());
        // A second screen built from the same intent reads the stored state, so it must start
        // checked; unchecking it there turns the swipe off.
        SwipeSettingActivity again = Robolectric.buildActivity(SwipeSettingActivity.class, swipeIntent).setup().get();
        CheckBox againBox = again.findViewById(R.id.checkbox_easy_swipe);
        assertTrue(againBox.isChecked());
        againBox.performClick();
        assertFalse(com.quick.easyswipe.EasySwipeManager.isEasySwipeOn());
    }

    /**
     * EventBus calls this for each posted wallpaper change event while this object is registered.
     */
    @Subscribe
    public void onWallpaperChanged(WallPageChangeEvent event) {
        wallpaperEvents++;
    }

    @Test
    public void aWallpaperPickedInTheGalleryIsStored() {
        open();
        // The lock-screen box starts unchecked in this test, and turning it on reveals the
        // wallpaper row.
        click(R.id.checkbox_lockscreen);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lockscreen_more).getVisibility());
        click(R.id.lockscreen_select_wallpaper);
        WallPageGalleryActivity gallery = Robolectric.buildActivity(WallPageGalleryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.rv_wall_page);
        // A RecyclerView has no child items until it is measured and laid out, so a fixed frame is
        // forced before counting.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        assertEquals(6, grid.getChildCount());
        // nothing chosen yet: 5.jpg is the one marked
        for (int i = 0; i < 6; i++) {
            // Only the child at index 4 shows the selected mark; every other child hides it.
            assertEquals(i == 4 ? View.VISIBLE : View.GONE,
                    grid.getChildAt(i).findViewById(R.id.iv_wall_page_selected).getVisibility());
        }

        // The test object is registered only around the click, and unregistering it in finally
        // stops the default bus from keeping it after the test, even if the click throws.
        EventBus.getDefault().register(this);
        try {
            grid.getChildAt(1).findViewById(R.id.iv_wall_page_item).performClick();
            idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Picking the child at index 1 stores "2.jpg" under WALL_PAGE, posts one change event and
        // closes the gallery.
        assertEquals("2.jpg", SharedPrefsHelper.getString("WALL_PAGE", ""));
        assertEquals(1, wallpaperEvents);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void exportWritesAnArchiveThatIsListedAndCanBeDeleted() throws Exception {
        File exportDir = new File(NoteExportUtils.exportPath);
        // The export folder is emptied first, so the single archive counted below must come from
        // this export.
        FileUtils.deleteFile(exportDir.getPath());
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("Beach day");
        note.setCreateDate(1000);
        note.setLastModifyDate(1000);
        // One note is inserted so the export has something to write.
        NoteManager.getInstance().insert(note);
        open();
        click(R.id.layout_export);
        DataExportActivity export = Robolectric.buildActivity(DataExportActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = export.findViewById(R.id.recyclerview);

        // the storage permissions come first; the export starts once they are granted
        export.findViewById(R.id.tv_export).performClick();
        assertNotNull(shadowOf(export).getLastRequestedPermission());
        shadowOf(ApplicationEx.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // As with the call note, the test calls the result callback itself once the permissions
        // are granted.
        export.onRequestPermissionsResult(39513, new String[0], new int[0]);
        // The export finishes off the main thread. The loop waits up to 500 rounds of 10 ms, about
        // five seconds, and runs posted main-looper work each round until the list shows an entry.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        File[] archives = exportDir.listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, archives.length);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        View row = list.getChildAt(0);
        // The row's label must match the name of the archive file on disk.
        assertEquals(archives[0].getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // long press starts the selection, a tap selects, delete asks and removes the file
        row.performLongClick();
        idle();
        list.getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, export.findViewById(R.id.iv_delete).getVisibility());
        export.findViewById(R.id.iv_delete).performClick();
        // The confirm button of the dialog opened by the delete click removes the file and empties
        // the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertFalse(archives[0].exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anExportPausedOnItsDialogShowsItsResultWhenContinued() throws Exception {
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("Beach day");
        NoteManager.getInstance().insert(note);
        // The permissions are granted before the click, so the export starts at once without a
        // request.
        shadowOf(ApplicationEx.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        click(R.id.layout_export);
        DataExportActivity export = Robolectric.buildActivity(DataExportActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        export.findViewById(R.id.tv_export).performClick();
        // the dialog comes first; the user pauses it before the export's end is handled
        while (!(ShadowDialog.getLatestDialog() instanceof ProcessingDialog)) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        RecyclerView list = export.findViewById(R.id.recyclerview);
        // The test waits the same way as the export test until the archive shows up in the list.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        // While the dialog is paused, the success panel stays hidden even though the export has
        // finished.
        assertEquals(View.GONE, dialog.findViewById(R.id.ly_complete_success).getVisibility());
        // The success panel appears only after this button is pressed.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_complete_success).getVisibility());
    }
}
