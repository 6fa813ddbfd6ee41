/*
 * Represents one row of the album cursor as an immutable value with getters. valueOf looks up each
 * column by name, so the order of the cursor's columns does not matter, only that all four names
 * are present. The all-media album keeps its raw name but is shown under a localized string.
 */
package color.notes.note.pad.book.reminder.app.album.entity;

import android.content.Context;
import android.database.Cursor;

import color.notes.note.pad.book.reminder.app.R;

/**
 * One album (a media folder) as AlbumLoader lists it: id, name, cover path and media count.
 * The album of all media has the id "-1".
 */
public class Album {

    /**
     * Also used by AlbumMediaLoader to leave out the bucket_id condition, so this album's query
     * covers every folder.
     */
    public static final String ALBUM_ID_ALL = "-1";
    public static final String COLUMN_COUNT = "count";

    private final String id;
    private final String coverPath;
    private final String displayName;
    private final long count;

    Album(String id, String coverPath, String displayName, long count) {
        this.id = id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads the current row of an AlbumLoader cursor.
     */
    public static Album valueOf(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, which makes the read fail, so the cursor
        // must carry bucket_id, _data, bucket_display_name and count.
        return new Album(cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getString(cursor.getColumnIndex("_data")),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    /**
     * The newest media file of the album; "" when the album is empty.
     */
    public String getCoverPath() {
        return coverPath;
    }

    public long getCount() {
        return count;
    }

    public String getDisplayName(Context context) {
        // The row AlbumLoader adds for all media carries "" as its name, so the localized label
        // takes its place.
        if (ALBUM_ID_ALL.equals(id)) {
            return context.getString(R.string.album_name_all);
        }
        return displayName;
    }
}
