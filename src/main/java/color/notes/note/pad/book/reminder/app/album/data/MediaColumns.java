/*
 * A fixed column list, from which Item.valueOf reads _id, mime_type, _data, date_added and
 * duration by name.
 */
package color.notes.note.pad.book.reminder.app.album.data;

/**
 * The columns of the grouped media cursor, in the order SecurityUtils.groupItems writes its rows.
 */
public class MediaColumns {
    public static final String[] COLUMNS = {"_id", "item_type", "mime_type", "media_id", "_data",
            "date_added", "width", "height", "_size", "orientation", "title", "duration"};
}
