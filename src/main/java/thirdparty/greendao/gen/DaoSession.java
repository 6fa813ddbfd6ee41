/*
 * Builds one session's DAOs from the master's shared config map. Each config is cloned and given
 * its own identity scope, so sessions do not share cached entities. A LabelDao and a NoteDao are
 * then made over the clones and registered by entity class.
 */
package thirdparty.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;

/**
 * Session of DAOs for Label and Note, written as greenDAO 3.2.2 generates it.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig labelDaoConfig;
    private final DaoConfig noteDaoConfig;

    private final LabelDao labelDao;
    private final NoteDao noteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning matters because initIdentityScope on the shared config would change it for every
        // later session. The map must hold LabelDao; otherwise get returns null and this line
        // throws.
        labelDaoConfig = daoConfigMap.get(LabelDao.class).clone();
        labelDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        labelDao = new LabelDao(labelDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);

        // Registering by entity class lets the session's generic insert, update and load calls
        // find the right DAO.
        registerDao(Label.class, labelDao);
        registerDao(Note.class, noteDao);
    }

    public LabelDao getLabelDao() {
        return labelDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

}
