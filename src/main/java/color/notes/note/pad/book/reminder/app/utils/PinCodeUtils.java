/*
 * Keeps the PIN lock's state in two places. The four-digit PIN and the recovery e-mail live in the
 * preferences through SharedPrefsHelper. The timing and check flags are static fields held only in
 * memory, so they reset whenever the process starts. An empty stored string means that no PIN is
 * set, which is why clearing writes empty strings instead of removing the keys.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.text.TextUtils;
import android.util.Patterns;

import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;

/**
 * The PIN lock's state: the PIN and recovery e-mail in the preferences, and the in-memory flags
 * that PinLockScreen and PinCodeLockActivity use to decide when the lock shows.
 */
public class PinCodeUtils {
    private static final String KEY_PIN_CODE = "PIN_CODE";
    private static final String KEY_PIN_EMAIL = "PIN_CODE_EMAIL";

    /** Set once the lock was shown or skipped after the app came back. */
    public static boolean checked = false;
    /** When the app last went to the background, in ms. */
    public static long backgroundTime = 0;
    /** How long the app may stay in the background before the lock shows again, in ms. */
    public static long delayTime = 0;

    /**
     * Kept only in memory, and setNeedCheckPinCode is its only writer.
     */
    private static boolean needCheckPinCode = false;

    public static boolean hasPinCode() {
        return !TextUtils.isEmpty(getPinCode());
    }

    public static boolean isNeedCheckPinCode() {
        return needCheckPinCode;
    }

    public static void setNeedCheckPinCode(boolean need) {
        needCheckPinCode = need;
    }

    /**
     * matches() needs the whole string to fit, so "2580" passes while "12345" and "12a4" fail. A
     * null input fails before the pattern runs.
     */
    public static boolean isValidPinCode(String pinCode) {
        return pinCode != null && pinCode.matches("\\d{4}");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void savePinCode(String pinCode) {
        SharedPrefsHelper.putString(KEY_PIN_CODE, pinCode);
    }

    public static void saveEmail(String email) {
        SharedPrefsHelper.putString(KEY_PIN_EMAIL, email);
    }

    public static String getPinCode() {
        return SharedPrefsHelper.getString(KEY_PIN_CODE, "");
    }

    /**
     * hasPinCode is checked first so that, with no PIN set, an empty input still fails even though
     * it equals the empty default.
     */
    public static boolean pinCodeEquals(String pinCode) {
        return hasPinCode() && TextUtils.equals(getPinCode(), pinCode);
    }

    /**
     * The input is trimmed and compared ignoring case, while the saved value is used as stored.
     * With no saved e-mail every input fails, and a null input counts as empty.
     */
    public static boolean emailEquals(String email) {
        String saved = SharedPrefsHelper.getString(KEY_PIN_EMAIL, "");
        return !TextUtils.isEmpty(saved) && saved.equalsIgnoreCase(email == null ? "" : email.trim());
    }

    /**
     * Only the stored values are emptied; checked, backgroundTime, delayTime and the need-check
     * flag keep their values.
     */
    public static void clearPinCode() {
        SharedPrefsHelper.putString(KEY_PIN_CODE, "");
        SharedPrefsHelper.putString(KEY_PIN_EMAIL, "");
    }
}
