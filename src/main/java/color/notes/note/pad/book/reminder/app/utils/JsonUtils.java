/*
 * Typed getters on org.json objects that fall back to a default supplied by the caller instead of
 * throwing. Each getter starts from the default and overwrites it only when the lookup succeeds. A
 * missing key, a value that cannot be converted to the requested type, or a null object therefore
 * all yield the default.
 */
package color.notes.note.pad.book.reminder.app.utils;

import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        int result = defaultValue;

        try {
            result = jsonObject.getInt(key);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return result;
    }

    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        long result = defaultValue;
        try {
            result = jsonObject.getLong(key);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return result;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = jsonObject.getBoolean(key);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        String result = defaultValue;
        try {
            result = jsonObject.getString(key);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return result;
    }
}
