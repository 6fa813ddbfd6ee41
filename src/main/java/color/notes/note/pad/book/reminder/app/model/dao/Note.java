/*
 * Database row for one note plus a lazily loaded link to its Label through labelId. getLabel loads
 * the label through the DaoSession handed in by __setDaoSession and caches it together with the
 * key it was loaded for, so changing labelId makes the next call reload. setLabel goes the other
 * way, copying the label's id into labelId.
 */
package color.notes.note.pad.book.reminder.app.model.dao;

import org.greenrobot.greendao.DaoException;

import thirdparty.greendao.gen.DaoSession;
import thirdparty.greendao.gen.LabelDao;

/**
 * A note row (table NOTE). type: 0 text, 1 lock-screen text, 2 checklist, 3 drawing, 4 lock-screen
 * checklist. reminderMode: 0 once, 1 daily, 2 weekly, 3 monthly; reminderTime 0 means none.
 */
public class Note {

    private Long id;
    private String title;
    private String content;
    private int type;
    private int color;
    private long createDate;
    private long lastModifyDate;
    private boolean recycled;
    private boolean marked;
    /**
     * A primitive long, so a note always holds some label key; getLabel looks up whatever value is
     * here.
     */
    private long labelId;
    private long reminderTime;
    private int reminderMode;

    /** Used to resolve the to-one label */
    private transient DaoSession daoSession;
    private Label label;
    /**
     * The labelId the cached label belongs to; null until the first load or set, which forces a
     * load.
     */
    private transient Long label__resolvedKey;

    public Note() {
    }

    public Note(Long id, String title, String content, int type, int color, long createDate,
                long lastModifyDate, boolean recycled, boolean marked, long labelId,
                long reminderTime, int reminderMode) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.color = color;
        this.createDate = createDate;
        this.lastModifyDate = lastModifyDate;
        this.recycled = recycled;
        this.marked = marked;
        this.labelId = labelId;
        this.reminderTime = reminderTime;
        this.reminderMode = reminderMode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(long lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public boolean getRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getReminderMode() {
        return reminderMode;
    }

    public void setReminderMode(int reminderMode) {
        this.reminderMode = reminderMode;
    }

    /**
     * Only type 2 counts; the lock-screen checklist type 4 returns false here.
     */
    public boolean isChecklist() {
        return type == 2;
    }

    /** To-one relationship, resolved on first access. */
    public Label getLabel() {
        // Read once so the lookup and the cache key below use the same value.
        long __key = this.labelId;
        // Reloads when nothing is cached yet or labelId changed since; cached for key 3 with
        // labelId now 5, label 5 is loaded.
        if (label__resolvedKey == null || !label__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // A note that never received a session cannot load its label and throws here.
                throw new DaoException("Entity is detached from DAO context");
            }
            LabelDao targetDao = daoSession.getLabelDao();
            // No row with that key gives null, and that null is then cached for this key.
            Label labelNew = targetDao.load(__key);
            // Both cache fields change under the note's lock, so no thread sees a label paired
            // with another key.
            synchronized (this) {
                label = labelNew;
                label__resolvedKey = __key;
            }
        }
        return label;
    }

    public void setLabel(Label label) {
        if (label == null) {
            throw new DaoException("To-one property 'labelId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.label = label;
            // The label must already have an id; after this the cache key matches, so getLabel
            // will not reload.
            labelId = label.getId();
            label__resolvedKey = labelId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Supplies the session getLabel uses to reach LabelDao.
        this.daoSession = daoSession;
    }
}
