/*
 * Maps Note objects to the twelve columns of the NOTE table in the same way LabelDao maps labels,
 * and also gives each attached Note its DaoSession. PropertyAliases holds four of the Property
 * objects, and Properties reuses those same objects under its own names, so both spellings build
 * identical queries. Booleans are stored as 1 or 0. Every column except id, title and content is
 * NOT NULL.
 */
package thirdparty.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import color.notes.note.pad.book.reminder.app.model.dao.Note;

/**
 * DAO for table "NOTE", written as greenDAO 3.2.2 generates it.
 */
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    /**
     * Other names the callers use for columns of Properties. They are the same Property objects,
     * declared here because DaoConfig reads only the fields Properties itself declares.
     */
    public static class PropertyAliases {
        /** Lists are ordered by the last-modified date. */
        public final static Property Time = new Property(6, long.class, "lastModifyDate", false, "LAST_MODIFY_DATE");
        /**
         * Ordinals 6, 8, 10 and 11 here fill the gaps in Properties. They must match the CREATE
         * order and the bind indices 7, 9, 11 and 12.
         */
        public final static Property marked = new Property(8, boolean.class, "marked", false, "MARKED");
        public final static Property reminderTime = new Property(10, long.class, "reminderTime", false, "REMINDER_TIME");
        public final static Property reminderMode = new Property(11, int.class, "reminderMode", false, "REMINDER_MODE");
    }

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties extends PropertyAliases {
        /**
         * The primary key maps to _id, the AUTOINCREMENT row id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Color = new Property(4, int.class, "color", false, "COLOR");
        public final static Property CreateDate = new Property(5, long.class, "createDate", false, "CREATE_DATE");
        /**
         * The same object as Time, not a new Property, so both names compare equal and refer to
         * one column.
         */
        public final static Property LastModifyDate = Time;
        public final static Property Recycled = new Property(7, boolean.class, "recycled", false, "RECYCLED");
        public final static Property Marked = marked;
        /**
         * A plain long column; the schema itself does not tie it to rows of LABEL.
         */
        public final static Property LabelId = new Property(9, long.class, "labelId", false, "LABEL_ID");
        public final static Property ReminderTime = reminderTime;
        public final static Property ReminderMode = reminderMode;
    }

    /**
     * Stays null when the config-only constructor is used, and attachEntity then hands null to
     * each Note.
     */
    private DaoSession daoSession;

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the ordinals in Properties and PropertyAliases and the
        // offsets in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"COLOR\" INTEGER NOT NULL ," + // 4: color
                "\"CREATE_DATE\" INTEGER NOT NULL ," + // 5: createDate
                "\"LAST_MODIFY_DATE\" INTEGER NOT NULL ," + // 6: lastModifyDate
                "\"RECYCLED\" INTEGER NOT NULL ," + // 7: recycled
                "\"MARKED\" INTEGER NOT NULL ," + // 8: marked
                "\"LABEL_ID\" INTEGER NOT NULL ," + // 9: labelId
                "\"REMINDER_TIME\" INTEGER NOT NULL ," + // 10: reminderTime
                "\"REMINDER_MODE\" INTEGER NOT NULL );"); // 11: reminderMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        // Clearing first keeps a skipped null title or content from reusing the previous
        // statement's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Indices 4 to 12 are always bound, matching the NOT NULL columns.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getColor());
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getLastModifyDate());
        // Booleans go in as 1 or 0; a recycled, unmarked note binds 1 at index 8 and 0 at index 9.
        stmt.bindLong(8, entity.getRecycled() ? 1L: 0L);
        stmt.bindLong(9, entity.getMarked() ? 1L: 0L);
        stmt.bindLong(10, entity.getLabelId());
        stmt.bindLong(11, entity.getReminderTime());
        stmt.bindLong(12, entity.getReminderMode());
    }

    /**
     * Mirror of the overload above for the raw SQLite statement type, so a column change must go
     * into both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getColor());
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getLastModifyDate());
        stmt.bindLong(8, entity.getRecycled() ? 1L: 0L);
        stmt.bindLong(9, entity.getMarked() ? 1L: 0L);
        stmt.bindLong(10, entity.getLabelId());
        stmt.bindLong(11, entity.getReminderTime());
        stmt.bindLong(12, entity.getReminderMode());
    }

    @Override
    protected final void attachEntity(Note entity) {
        // After the base step, every attached Note receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is null only when the _id column is NULL in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Columns 7 and 8 are read as shorts, and any non-zero value is true, so a stored 1 gives
        // true. Only id, title and content can come back null.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // color
            cursor.getLong(offset + 5), // createDate
            cursor.getLong(offset + 6), // lastModifyDate
            cursor.getShort(offset + 7) != 0, // recycled
            cursor.getShort(offset + 8) != 0, // marked
            cursor.getLong(offset + 9), // labelId
            cursor.getLong(offset + 10), // reminderTime
            cursor.getInt(offset + 11) // reminderMode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Refreshes an existing Note in place, in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setColor(cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setLastModifyDate(cursor.getLong(offset + 6));
        entity.setRecycled(cursor.getShort(offset + 7) != 0);
        entity.setMarked(cursor.getShort(offset + 8) != 0);
        entity.setLabelId(cursor.getLong(offset + 9));
        entity.setReminderTime(cursor.getLong(offset + 10));
        entity.setReminderMode(cursor.getInt(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Writes the SQLite row id back so that later updates and deletes of this Note reach its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity) {
        // Accepts null, unlike hasKey, which calls getId on the entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Note entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks Note as having setters, so the in-place readEntity can be used on an existing
        // instance.
        return true;
    }

}
