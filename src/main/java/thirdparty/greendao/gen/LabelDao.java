/*
 * Maps Label objects to rows of the LABEL table. Properties fixes each field's column index and
 * name, and createTable writes the matching schema. bindValues puts an entity's fields into an
 * insert or update statement, and readEntity turns a cursor row back into a Label. The id is the
 * SQLite row id; it is assigned on insert and written back into the entity. Column order must
 * agree across Properties, the CREATE statement, the bind indices and the cursor offsets.
 */
package thirdparty.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import color.notes.note.pad.book.reminder.app.model.dao.Label;

/**
 * DAO for table "LABEL", written as greenDAO 3.2.2 generates it.
 */
public class LabelDao extends AbstractDao<Label, Long> {

    public static final String TABLENAME = "LABEL";

    /**
     * Properties of entity Label.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: the bind index is ordinal + 1, and the cursor
         * column is offset + ordinal.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property createTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property lastModifyTime = new Property(3, long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
    }


    public LabelDao(DaoConfig config) {
        super(config);
    }

    public LabelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a second call do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"LAST_MODIFY_TIME\" INTEGER NOT NULL );"); // 3: lastModifyTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LABEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Label entity) {
        // Statements are reused, so clearing first makes a skipped null bind go in as NULL instead
        // of the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so AUTOINCREMENT picks the next row id.
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getLastModifyTime());
    }

    /**
     * Same binding for the raw SQLite statement type; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Label entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getLastModifyTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor, such as a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Label readEntity(Cursor cursor, int offset) {
        // A NULL id or label comes back as null; the two times are NOT NULL and are read as longs.
        Label entity = new Label( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3) // lastModifyTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Label entity, int offset) {
        // Overwrites an existing Label in place, field by field, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setLastModifyTime(cursor.getLong(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Label entity, long rowId) {
        // Puts the new row id into the entity so that later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Label entity) {
        // A null entity gives null here, whereas hasKey calls getId directly and needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Label entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks Label as having setters, so the in-place readEntity can be used on an existing
        // instance.
        return true;
    }

}
