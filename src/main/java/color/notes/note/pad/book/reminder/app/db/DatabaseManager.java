/*
 * Lazily creates one shared manager that opens the encrypted note.db through NoteOpenHelper, which
 * creates or upgrades the tables. It keeps a DaoMaster and a single DaoSession, from which
 * repositories take their DAOs. init runs in the private constructor, so the database opens on the
 * first getInstance call.
 */
package color.notes.note.pad.book.reminder.app.db;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;

import org.greenrobot.greendao.database.Database;

import thirdparty.greendao.gen.DaoMaster;
import thirdparty.greendao.gen.DaoSession;

public class DatabaseManager {

    private static DatabaseManager instance;

    private DaoMaster daoMaster;

    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void init() {
        NoteOpenHelper helper = new NoteOpenHelper(ApplicationEx.getInstance(), "note.db");
        Database db = helper.getEncryptedWritableDb(SecurityUtils.encrypt("YOUR_DB_PASSWORD"));
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private DatabaseManager() {
        init();
    }

    public static DatabaseManager getInstance() {
        if (null == instance) {
            instance = new DatabaseManager();
        }
        return instance;
    }
}
