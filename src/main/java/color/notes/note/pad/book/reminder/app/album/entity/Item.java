/*
 * Wraps one row of the grouped media cursor as a value for the grid. valueOf reads the columns by
 * name and turns date_added from seconds into milliseconds. The negative ids mark rows that are
 * not files, and the id checks and getContentUri's null rest on them. Only selected changes after
 * construction.
 */
package color.notes.note.pad.book.reminder.app.album.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One row of the grouped media cursor (see MediaColumns): a media file, or a date header (id -2),
 * an ad row (id -3) or the capture tile (id -1).
 */
public class Item {

    /**
     * getContentUri treats any id below 0 as a row with no file.
     */
    private static final long ITEM_ID_CAPTURE = -1;
    private static final long ITEM_ID_DATE = -2;
    private static final long ITEM_ID_AD = -3;

    public final long id;
    public final String mimeType;
    public final String path;
    /**
     * Milliseconds; the cursor holds MediaStore's date_added in seconds.
     */
    public final long dateTaken;
    /**
     * Milliseconds.
     */
    public final long duration;
    public boolean selected;

    private Item(long id, String mimeType, String path, long dateTaken, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
        this.dateTaken = dateTaken;
        this.duration = duration;
    }

    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("mime_type")),
                cursor.getString(cursor.getColumnIndex("_data")),
                cursor.getLong(cursor.getColumnIndex("date_added")) * 1000,
                cursor.getLong(cursor.getColumnIndex("duration")));
    }

    /**
     * The MediaStore Uri of the file; null for the rows that are no file.
     */
    public Uri getContentUri() {
        // Header, ad and capture rows, which have negative ids, and rows without a MIME type have
        // no Uri.
        if (id < 0 || mimeType == null) {
            return null;
        }
        Uri base;
        if (mimeType.startsWith("image/")) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(base, id);
    }

    public boolean isGif() {
        // Constant-first comparison, so a null mimeType gives false.
        return "image/gif".equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isDate() {
        return id == ITEM_ID_DATE;
    }

    public boolean isAD() {
        return id == ITEM_ID_AD;
    }
}
