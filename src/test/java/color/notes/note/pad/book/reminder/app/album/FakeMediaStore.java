/*
 * Serves MediaStore queries from one in-memory SQLite table registered under the MediaStore
 * authority, so code that asks the media provider sees only rows a test put in. A test calls
 * install() first, which makes Robolectric create the provider and run onCreate, and then adds
 * rows with addImage. query keeps the caller's selection but adds an id filter when the Uri ends
 * in a number. Delete and update change nothing and return 0.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * The "media" provider for tests: one table of files behind every MediaStore Uri; a Uri ending in
 * a number selects that row.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Set in onCreate, which setupContentProvider runs, so it is non-null only after install().
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * An image file row; dateAdded in seconds, as MediaStore keeps it.
     */
    public long addImage(String path, String mimeType, String bucketId, String bucketName, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", mimeType);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("date_added", dateAdded);
        // The title is the text after the last '/': "/sdcard/DCIM/Camera/a.jpg" gives "a.jpg", and
        // a path with no slash gives the whole path because lastIndexOf returns -1.
        values.put("title", path.substring(path.lastIndexOf('/') + 1));
        // The new row id is read back from the Uri that insert appends it to.
        return ContentUris.parseId(insert(MediaStore.Files.getContentUri("external"), values));
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        // Columns addImage does not fill get defaults, so readers see width and height 0 and size
        // 1 instead of nulls.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0,"
                + " _size INTEGER DEFAULT 1, orientation INTEGER DEFAULT 0, title TEXT, duration INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            // For ".../files/5" with the selection "mime_type=?" this builds "_id=5 AND
            // (mime_type=?)"; the parentheses keep an OR in the caller's selection inside the id
            // filter.
            selection = "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not written, and that value would then
        // be appended as the id.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
