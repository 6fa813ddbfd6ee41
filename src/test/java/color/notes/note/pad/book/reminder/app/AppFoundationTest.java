/*
 * Robolectric tests for the app's base services: the Application class, the setting toggles kept
 * in a content provider, the per-key preference files, string encryption and the PIN checks. Each
 * test starts from preferences emptied by TestPrefs.reset. pinCodeChecks relies on that reset to
 * see no PIN at first.
 */
package color.notes.note.pad.book.reminder.app;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.settings.LocalStorageContentProvider;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppFoundationTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, a PIN or theme saved by one test would carry into the next.
        TestPrefs.reset();
    }

    @Test
    public void applicationIsApplicationEx() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the Application class named in the manifest, and getInstance must
        // return that same object.
        assertTrue(app instanceof ApplicationEx);
        assertSame(app, ApplicationEx.getInstance());
    }

    @Test
    public void settingIsStoredInTheManifestProvider() {
        Context context = ApplicationEx.getInstance();
        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, true);
        // A stored true beats the default false; the next two lines show that a stored false beats
        // the default true.
        assertTrue(SettingToggles.isSettingOn(context, SettingKeys.LOCK_SCREEN_KEY, false));
        SettingToggles.setSetting(context, SettingKeys.LOCK_SCREEN_KEY, false);
        assertFalse(SettingToggles.isSettingOn(context, SettingKeys.LOCK_SCREEN_KEY, true));
        // A key that was never set returns the default it is given.
        assertTrue(SettingToggles.isSettingOn(context, SettingKeys.COPY_NOTE_KEY, true));

        try (Cursor cursor = context.getContentResolver().query(LocalStorageContentProvider.contentUri(),
                null, null, null, null)) {
            // Two writes to one key leave a single row, so setting a key replaces its value rather
            // than adding a row.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void sharedPrefsValueIsWrittenToItsFile() {
        SharedPrefsHelper.putString("CURRENT_THEME_NAME", "yellow");
        // Each key has its own preference file, named from a fixed prefix and the key's hash.
        // Reading that file directly shows the value was written there.
        String file = "com.power.locker.note_shared_pref__" + SharedPrefsHelper.getKeyHash("CURRENT_THEME_NAME");
        assertEquals("yellow", ApplicationEx.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getString("CURRENT_THEME_NAME", null));
        assertEquals("yellow", SharedPrefsHelper.getString("CURRENT_THEME_NAME", ""));
    }

    @Test
    public void encryptionRoundTrips() {
        String clear = "{\"status\":{\"encrypt\":1}}";
        String cipher = SecurityUtils.encrypt(clear);
        // The cipher text must differ from the input and decrypt back to it exactly.
        assertNotEquals(clear, cipher);
        assertEquals(clear, SecurityUtils.decrypt(cipher));
    }

    @Test
    public void pinCodeChecks() {
        assertFalse(PinCodeUtils.hasPinCode());
        assertFalse(PinCodeUtils.isValidPinCode("12a4"));
        assertFalse(PinCodeUtils.isValidPinCode("12345"));
        assertTrue(PinCodeUtils.isValidPinCode("2580"));

        PinCodeUtils.savePinCode("2580");
        PinCodeUtils.saveEmail("me@example.org");
        assertTrue(PinCodeUtils.hasPinCode());
        assertTrue(PinCodeUtils.pinCodeEquals("2580"));
        // The same digits in reverse order must fail, because the comparison is exact.
        assertFalse(PinCodeUtils.pinCodeEquals("0852"));
        assertTrue(PinCodeUtils.emailEquals("me@example.org"));
        assertFalse(PinCodeUtils.emailEquals("you@example.org"));
        assertEquals("2580", PinCodeUtils.getPinCode());

        PinCodeUtils.clearPinCode();
        assertFalse(PinCodeUtils.hasPinCode());
        // The stored PIN is now empty, and an empty input still fails because hasPinCode is
        // checked first.
        assertFalse(PinCodeUtils.pinCodeEquals(""));
    }
}
