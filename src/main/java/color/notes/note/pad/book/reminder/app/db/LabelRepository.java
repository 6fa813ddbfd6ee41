/*
 * A lazily created single repository for Label rows, whose DAO comes from the shared
 * DatabaseManager session. Besides the base operations, it lists labels with the most recently
 * modified first and looks up one row by id or by label text. Following greenDAO, unique() returns
 * null when no row matches and throws when several rows match.
 */
package color.notes.note.pad.book.reminder.app.db;

import color.notes.note.pad.book.reminder.app.model.dao.Label;

import java.util.List;

import thirdparty.greendao.gen.LabelDao;

public class LabelRepository extends BaseRepository<LabelDao, Label> {

    private static LabelRepository instance;

    public static LabelRepository getInstance() {
        if (null == instance) {
            instance = new LabelRepository();
        }
        return instance;
    }

    @Override
    protected LabelDao buildDao() {
        return DatabaseManager.getInstance().getDaoSession().getLabelDao();
    }

    @Override
    public List<Label> queryAll() {
        return super.queryAll();
    }

    public List<Label> queryAllByLastModifyDateOrderDesc() {
        return dao.queryBuilder()
                .orderDesc(LabelDao.Properties.lastModifyTime).list();
    }

    public Label queryById(long id) {
        return dao.queryBuilder().where(LabelDao.Properties.id.eq(id)).unique();
    }

    public Label queryBylabel(String label) {
        return dao.queryBuilder().where(LabelDao.Properties.label.eq(label)).unique();
    }
}
