/*
 * Clears the static instance field of the three singletons by reflection, closing the database
 * DatabaseManager holds before dropping it.
 */
package color.notes.note.pad.book.reminder.app.db;

import java.lang.reflect.Field;

/**
 * The repositories are process-wide singletons while Robolectric gives each test a new database
 * directory: tests drop them so the next use opens the current note.db.
 */
public class TestDb {
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseManager.class, NoteManager.class, LabelRepository.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // Only DatabaseManager holds an open database, and it is closed before its reference
            // is dropped.
            if (field.get(null) instanceof DatabaseManager) {
                ((DatabaseManager) field.get(null)).getDaoSession().getDatabase().close();
            }
            field.set(null, null);
        }
    }
}
