package color.notes.note.pad.book.reminder.app.db;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * Thin wrapper over a GreenDao DAO with Long keys.
 */
public abstract class BaseRepository<Dao extends AbstractDao<PO, Long>, PO> {

    protected Dao dao;

    /**
     * buildDao runs inside this constructor, before subclass fields are initialised, so
     * implementations must not rely on them.
     */
    protected BaseRepository() {
        dao = buildDao();
    }

    protected abstract Dao buildDao();

    public long insert(PO obj) {
        return dao.insert(obj);
    }

    public void delete(PO obj) {
        dao.delete(obj);
    }

    public void update(PO obj) {
        dao.update(obj);
    }

    /**
     * The whole list is written in one transaction.
     */
    public void update(List<PO> list){
        dao.updateInTx(list);
    }

    public void insertOrReplace(List<PO> list){
        dao.insertOrReplaceInTx(list);
    }

    public List<PO> queryAll() {
        return dao.queryBuilder().list();
    }

    /**
     * Clear all entities managed by GreenDao to help save the amount of memory
     * used. The entities will not be removed from DB
     */
    public void clearDaoCache() {
        dao.detachAll();
    }
}
