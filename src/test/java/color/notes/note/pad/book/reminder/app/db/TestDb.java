package color.notes.note.pad.book.reminder.app.db;

import java.lang.reflect.Field;

/**
 * The repositories are process-wide singletons while Robolectric gives each test a new database
 * directory: tests drop them so the next use opens the current note.db.
 */
public class TestDb {
    public static void reset() throws Exception {
        for (String name : new String[]{"DatabaseManager", "NoteManager", "LabelRepository"}) {
            try {
                Field field = Class.forName(TestDb.class.getPackage().getName() + "." + name).getDeclaredField("instance");
                field.setAccessible(true);
                if (field.get(null) instanceof DatabaseManager) {
                    ((DatabaseManager) field.get(null)).getDaoSession().getDatabase().close();
                }
                field.set(null, null);
            } catch (ClassNotFoundException notInTheBuildYet) {
                // NoteManager comes into the build with NoteContentParser
            }
        }
    }
}
