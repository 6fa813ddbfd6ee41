/*
 * Tests the greenDAO note database through the LabelRepository and DatabaseManager singletons
 * under Robolectric. TestDb.reset runs before and after each test, so each test opens note.db in
 * its own database directory. The first test checks label order and lookups, and that a note's
 * label is still found when the note is read back from the table. The second writes a version-2
 * file by hand before anything opens it, then checks that DatabaseManager upgrades the file and
 * keeps the row.
 */
package color.notes.note.pad.book.reminder.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import thirdparty.greendao.gen.NoteDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Resetting before a test drops singletons left by an earlier test; resetting after it closes
     * the database this test opened.
     */
    @Before
    @After
    public void resetSingletons() throws Exception {
        TestDb.reset();
    }

    /**
     * Create and modify times are the same; only the modify time decides the order checked below.
     */
    private static Label label(String text, long modified) {
        Label label = new Label();
        label.setLabel(text);
        label.setCreateTime(modified);
        label.setLastModifyTime(modified);
        return label;
    }

    @Test
    public void labelsAreListedNewestFirstAndANoteResolvesItsLabel() {
        LabelRepository labels = LabelRepository.getInstance();
        Label work = label("work", 100);
        Label home = label("home", 200);
        labels.insert(work);
        labels.insert(home);

        // home was modified at 200 and work at 100, so newest first puts home ahead.
        List<Label> all = labels.queryAllByLastModifyDateOrderDesc();
        assertEquals("home", all.get(0).getLabel());
        assertEquals("work", all.get(1).getLabel());
        assertEquals("work", labels.queryById(work.getId()).getLabel());
        // -1 is never a row id, so the lookup must return null rather than throw.
        assertNull(labels.queryById(-1));

        NoteDao noteDao = DatabaseManager.getInstance().getDaoSession().getNoteDao();
        Note note = new Note();
        note.setTitle("t");
        note.setContent("c");
        note.setLabel(work);
        noteDao.insert(note);
        // detachAll empties the session's cache, so load reads the row back and finds the label
        // through its stored id instead of returning the object inserted above.
        noteDao.detachAll();
        assertEquals("work", noteDao.load(note.getId()).getLabel().getLabel());
    }

    @Test
    public void upgradeFromSchema2KeepsTheNotes() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist before the first open, and openOrCreateDatabase
        // needs it.
        context.getDatabasePath("note.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("note.db"), null);
        old.execSQL("CREATE TABLE LABEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, LABEL TEXT,"
                + " CREATE_TIME INTEGER NOT NULL, LAST_MODIFY_TIME INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE NOTE (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, CONTENT TEXT,"
                + " TYPE INTEGER NOT NULL, COLOR INTEGER NOT NULL, CREATE_DATE INTEGER NOT NULL,"
                + " LAST_MODIFY_DATE INTEGER NOT NULL, RECYCLED INTEGER NOT NULL, LABEL_ID INTEGER NOT NULL,"
                + " REMINDER_TIME INTEGER NOT NULL, REMINDER_MODE INTEGER NOT NULL)");
        // Values follow the column order: id 7, title, content, type 0, color -1, create 1, modify
        // 2, recycled 0, label 0, reminder time 5000, reminder mode 1.
        old.execSQL("INSERT INTO NOTE VALUES (7, 'old', 'kept text', 0, -1, 1, 2, 0, 0, 5000, 1)");
        // Version 2 makes DatabaseManager's first open upgrade this file rather than create a new
        // one.
        old.setVersion(2);
        old.close();

        List<Note> notes = DatabaseManager.getInstance().getDaoSession().getNoteDao().loadAll();

        assertEquals(1, notes.size());
        Note note = notes.get(0);
        assertEquals(Long.valueOf(7), note.getId());
        assertEquals("kept text", note.getContent());
        assertEquals(5000, note.getReminderTime());
        assertEquals(1, note.getReminderMode());
        // Schema 2 has no marked column, and after the upgrade the note reads as not marked.
        assertFalse(note.getMarked());
    }
}
