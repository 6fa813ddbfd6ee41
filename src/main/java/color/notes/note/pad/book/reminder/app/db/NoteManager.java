/*
 * A singleton repository over the greenDAO Note table. Its list queries filter on the recycled
 * flag, label, type, reminder time or marked flag, and sort by Time, newest first. Search variants
 * match content and title with SQL LIKE, then check the text again in Java against the parsed
 * plain content, so rows the database accepted can still be dropped. Every queryNotes method
 * clears the DAO cache before it queries. Types 1 and 4 are left out of those lists and are
 * returned only by queryLockNotes. Saves go through BaseRepository's update.
 */
package color.notes.note.pad.book.reminder.app.db;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import thirdparty.greendao.gen.NoteDao;

public class NoteManager extends BaseRepository<NoteDao, Note> {

    private static NoteManager instance;

    public static NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    @Override
    protected NoteDao buildDao() {
        // The DAO comes from the shared session in DatabaseManager, which must therefore be set up
        // before this repository is first used.
        return DatabaseManager.getInstance().getDaoSession().getNoteDao();
    }

    /**
     * Returns null when no note has this id, and AlarmReceiver relies on that to skip the alarm.
     */
    public Note queryUniqueByKey(Long key) {
        QueryBuilder<Note> queryBuilder = dao.queryBuilder();
        queryBuilder.where(NoteDao.Properties.Id.eq(key));
        return queryBuilder.unique();
    }

    // Keeps only notes whose plain content or title contains the query; an empty query keeps all.
    private List<Note> filterByText(List<Note> list, String query) {
        List<Note> result = new ArrayList<>();
        // A null or empty input list gives a new empty list. An empty query returns the input list
        // itself, not a copy.
        if (list != null && !list.isEmpty()) {
            if (!TextUtils.isEmpty(query)) {
                for (Note note : list) {
                    // Matching runs on the plain text from NoteContentParser, not on the stored
                    // content. String.contains is case-sensitive while SQLite LIKE ignores ASCII
                    // case. Example: query "abc" with title "ABC" passes the SQL filter but is
                    // dropped here.
                    String content = NoteContentParser.parsePureContent(note.getContent());
                    String noteContent = new StringBuilder(content).toString();
                    String noteTitle = new StringBuilder(note.getTitle()).toString();
                    // && binds tighter than ||, so a note is kept if its non-empty content or its
                    // non-empty title contains the query.
                    if (!TextUtils.isEmpty(noteContent) && noteContent.contains(query) ||
                            (!TextUtils.isEmpty(noteTitle) && noteTitle.contains(query))) {
                        result.add(note);
                    }
                }
            } else {
                result = list;
            }
        }
        return result;
    }

    public List<Note> queryNotesWithRecycled(boolean recycled, String query) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        // Example: "milk" becomes "%milk%". Any % or _ inside the query also act as LIKE
        // wildcards, which leaves the narrowing to filterByText.
        String likeStr = "%" + query + "%";
        // The conditions passed to where are ANDed together; qb.or groups the content and title
        // alternatives.
        List<Note> notes = qb.where(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Type.notEq(1),
                NoteDao.Properties.Type.notEq(4), qb.or(NoteDao.Properties.Content.like(likeStr), NoteDao.Properties.Title.like(likeStr))).
                        orderDesc(NoteDao.Properties.Time).list();
        return filterByText(notes, query);
    }

    public List<Note> queryNotesWithRecycled(boolean recycled) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        // Same filters as the search variant, but without the LIKE clause or the filterByText
        // check.
        return qb.where(qb.and(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Type.notEq(1),
                NoteDao.Properties.Type.notEq(4))).orderDesc(NoteDao.Properties.Time).list();
    }

    public List<Note> queryNotesWithLabelAndRecycled(Label label, boolean recycled, String query) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        String likeStr = "%" + query + "%";
        List<Note> notes = qb.where(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Type.notEq(1),
                NoteDao.Properties.Type.notEq(4), NoteDao.Properties.LabelId.eq(label.getId()),
                qb.or(NoteDao.Properties.Content.like(likeStr), NoteDao.Properties.Title.like(likeStr))).
                orderDesc(NoteDao.Properties.Time).list();
        return filterByText(notes, query);
    }

    public List<Note> queryNotesWithLabelAndRecycled(Label label, boolean recycled) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        return qb.where(qb.and(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.LabelId.eq(label.getId()),
                NoteDao.Properties.Type.notEq(4), NoteDao.Properties.Type.notEq(1))).orderDesc(NoteDao.Properties.Time).list();
    }

    /**
     * 返回清单类型的记录
     */
    public List<Note> queryNotesWithChecklistAndRecycled(boolean recycled) {

        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        // Requiring type 2 already rules out types 1 and 4, so unlike the other queries this one
        // needs no notEq conditions.
        return qb.where(qb.and(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Type.eq(2))).
                orderDesc(NoteDao.Properties.Time).list();
    }

    public List<Note> queryNotesWithChecklistAndRecycled(boolean recycled, String query) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        String likeStr = "%" + query + "%";
        List<Note> notes = qb.where(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Type.eq(2),
                qb.or(NoteDao.Properties.Content.like(likeStr), NoteDao.Properties.Title.like(likeStr))).
                orderDesc(NoteDao.Properties.Time).list();
        return filterByText(notes, query);
    }

    public List<Note> queryNotesWithReminderAndRecycled(boolean recycled, String query) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        String likeStr = "%" + query + "%";
        // gt(0) keeps only notes that have a reminder time. deleteReminder sets that time to 0,
        // which removes the note from both reminder queries.
        List<Note> notes = qb.where(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.ReminderTime.gt(0), NoteDao.Properties.Type.notEq(1),
                NoteDao.Properties.Type.notEq(4), qb.or(NoteDao.Properties.Content.like(likeStr), NoteDao.Properties.Title.like(likeStr))).
                orderDesc(NoteDao.Properties.Time).list();
        return filterByText(notes, query);
    }

    public List<Note> queryNotesWithReminderAndRecycled(boolean recycled) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        return qb.where(qb.and(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.ReminderTime.gt(0),
                NoteDao.Properties.Type.notEq(4), NoteDao.Properties.Type.notEq(1))).orderDesc(NoteDao.Properties.Time).list();
    }

    public List<Note> queryNotesWithMarkedAndRecycled(boolean recycled, String query) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        String likeStr = "%" + query + "%";
        // Marked must be true; the type exclusions and the search step work as in the other search
        // variants.
        List<Note> notes = qb.where(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Marked.eq(true), NoteDao.Properties.Type.notEq(4),
                NoteDao.Properties.Type.notEq(1), qb.or(NoteDao.Properties.Content.like(likeStr), NoteDao.Properties.Title.like(likeStr))).
                orderDesc(NoteDao.Properties.Time).list();
        return filterByText(notes, query);
    }

    public List<Note> queryNotesWithMarkedAndRecycled(boolean recycled) {
        clearDaoCache();
        QueryBuilder<Note> qb = dao.queryBuilder();
        return qb.where(qb.and(NoteDao.Properties.Recycled.eq(recycled), NoteDao.Properties.Marked.eq(true),
                NoteDao.Properties.Type.notEq(4), NoteDao.Properties.Type.notEq(1))).orderDesc(NoteDao.Properties.Time).list();
    }

    /**
     * Returns types 1 and 4 from both recycled and non-recycled notes, without clearing the DAO
     * cache first.
     */
    public List<Note> queryLockNotes() {
        QueryBuilder<Note> qb = dao.queryBuilder();
        return qb.where(qb.or(NoteDao.Properties.Type.eq(1),
                NoteDao.Properties.Type.eq(4))).orderDesc(NoteDao.Properties.Time).list();
    }

    /**
     * Sets the flag on each note, then saves the whole list in one update call. The rows stay in
     * the table and appear in the queries made with recycled set to true.
     */
    public void recycleNotes(List<Note> notes) {
        for (Note note : notes) {
            note.setRecycled(true);
        }
        update(notes);
    }

    public void recycleNote(Note note) {
        note.setRecycled(true);
        update(note);
    }

    /**
     * Both fields go to 0 and are saved at once, which also drops the note from the reminder
     * queries.
     */
    public void deleteReminder(Note note) {
        note.setReminderMode(0);
        note.setReminderTime(0L);
        update(note);
    }

    @Override
    public void delete(Note note) {
        super.delete(note);
    }

    @Override
    public void update(Note note) {
        super.update(note);
    }
}
