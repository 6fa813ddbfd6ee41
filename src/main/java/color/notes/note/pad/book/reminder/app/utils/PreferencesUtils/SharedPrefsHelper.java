/*
 * Stores and reads single preference values by spreading keys over four private SharedPreferences
 * files, chosen from each key's hash. Every getter and setter goes through getPreferences, which
 * hashes the key to a bucket from 0 to 3. It opens that bucket's file once and keeps it in a
 * static cache. The bucket depends only on the key, so a key is always written to and read from
 * the same file. Writes use apply, so they are queued and not awaited.
 */
package color.notes.note.pad.book.reminder.app.utils.PreferencesUtils;

import android.content.Context;
import android.content.SharedPreferences;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefsHelper {
    /**
     * Maps a bucket number to its opened preferences, so it holds at most four entries, one for
     * each possible getKeyHash result.
     */
    private static Map<Integer, SharedPreferences> preferencesCache = new ConcurrentHashMap<Integer, SharedPreferences>();

    private static SharedPreferences getPreferences(String key) {
        return getPreferencesForKey(key);
    }

    private static SharedPreferences getPreferencesForKey(String key) {
        int hash = getKeyHash(key);
        SharedPreferences p = preferencesCache.get(hash);
        if (p == null) {
            p = openSharedPreferences(hash);
            preferencesCache.put(hash, p);
        }
        return p;
    }

    private static SharedPreferences openSharedPreferences(int hash) {
        return ApplicationEx.getInstance().getSharedPreferences("com.power.locker.note_shared_pref__" + hash
                , Context.MODE_PRIVATE);
    }

    public static int getKeyHash(String key) {
        // Math.abs of Integer.MIN_VALUE stays negative, but that value is divisible by 4 and gives
        // 0, so the result is always 0 to 3. For example, a hash of -7 becomes 7 % 4 = 3.
        return Math.abs(key.hashCode()) % 4;
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences(key).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences(key).getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences(key).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences(key).getInt(key, defaultValue);
    }

    public static void putLong(String key, Long value) {
        getPreferences(key).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences(key).getLong(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences(key).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences(key).getString(key, defaultValue);
    }

}
