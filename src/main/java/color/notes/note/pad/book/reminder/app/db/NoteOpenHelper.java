/*
 * Opens the note database, creating all tables on first use and upgrading older NOTE tables step
 * by step. Each step reads every NOTE row into ContentValues as strings and sets the new column's
 * default. It then drops the table, recreates it from the current schema and inserts each row
 * again through a generated INSERT with bound arguments. A row that fails to insert is logged and
 * skipped.
 */
package color.notes.note.pad.book.reminder.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

import android.util.Pair;
import color.notes.note.pad.book.reminder.app.utils.debug.AppLogger;

import thirdparty.greendao.gen.DaoMaster;
import thirdparty.greendao.gen.NoteDao;

public class NoteOpenHelper extends DaoMaster.DevOpenHelper {

    public NoteOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            migrateToVersion2(db);
        }
        if (oldVersion < 3) {
            migrateToVersion3(db);
        }
    }

    /**
     * All rows stay in memory from the read until they are inserted again, because the table is
     * dropped in between.
     */
    private void migrateToVersion3(Database db) {
        Cursor cursor = db.rawQuery("select * from NOTE", null);
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        if(null != cursor){
            int count = cursor.getColumnCount();
            while(cursor.moveToNext()){
                ContentValues values = new ContentValues();
                for(int i =0; i< count; i++){
                    // Values are copied as text; SQLite column affinity converts numeric text back
                    // when the row is inserted.
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                    // Runs after each copied column, so any marked value taken from the old row
                    // ends up as false.
                    values.put(NoteDao.Properties.marked.columnName, false);
                }
                valuesList.add(values);
            }
            cursor.close();
        }
        // The drop uses ifExists true; the create uses ifNotExists false, since the table was just
        // removed.
        NoteDao.dropTable(db, true);
        NoteDao.createTable(db, false);
        for(ContentValues values : valuesList){
            try {
                Pair<StringBuilder, Object[]> build = buildInsertSql("NOTE", null, values);
                db.execSQL(build.first.toString(), build.second);
            } catch (Exception e) {
                AppLogger.error(e);
            }
        }

    }

    private void migrateToVersion2(Database db) {
        Cursor cursor = db.rawQuery("select * from NOTE", null);
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        if(null != cursor){
            int count = cursor.getColumnCount();
            cursor.getCount();
            while(cursor.moveToNext()){
                ContentValues values = new ContentValues();
                for(int i =0; i< count; i++){
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                    // Rows from before version 2 get a reminder time of 0 and a reminder mode of
                    // 0.
                    values.put(NoteDao.Properties.reminderTime.columnName, 0l);
                    values.put(NoteDao.Properties.reminderMode.columnName, 0);
                }
                valuesList.add(values);
            }
            cursor.close();
        }
        NoteDao.dropTable(db, true);
        NoteDao.createTable(db, false);
        for(ContentValues values : valuesList){
            try {
                Pair<StringBuilder, Object[]> build = buildInsertSql("NOTE", null, values);
                db.execSQL(build.first.toString(), build.second);
            } catch (Exception e) {
                AppLogger.error(e);
            }
        }

    }

    /**
     * Writes one column and one ? per key, both in key-set order, and returns the SQL with its
     * matching argument array. For example, keys title and marked give INSERT INTO
     * NOTE(title,marked) VALUES (?,?). With no values, the nullColumnHack column gets a NULL and
     * the arguments are null.
     */
    private static Pair<StringBuilder, Object[]> buildInsertSql(String table, String nullColumnHack, ContentValues values) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT");
        sql.append(" INTO ");
        sql.append(table);
        sql.append('(');

        Object[] bindArgs = null;
        int size = (values != null && values.size() > 0) ? values.size() : 0;
        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            for (String colName : values.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = values.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (i = 0; i < size; i++) {
                sql.append((i > 0) ? ",?" : "?");
            }
        } else {
            sql.append(nullColumnHack + ") VALUES (NULL");
        }
        sql.append(')');
        return new Pair<>(sql, bindArgs);
    }
}
