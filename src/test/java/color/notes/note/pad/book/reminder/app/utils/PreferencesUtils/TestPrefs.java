package color.notes.note.pad.book.reminder.app.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * SharedPrefsHelper caches the preference files of the first application that used it, while
 * Robolectric gives each test a new one: tests drop the cache so the current files are read.
 */
public class TestPrefs {
    public static void reset() throws Exception {
        Field cache = SharedPrefsHelper.class.getDeclaredField("preferencesCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
