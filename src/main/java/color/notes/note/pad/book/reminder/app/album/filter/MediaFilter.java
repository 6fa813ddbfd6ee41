/*
 * Accepts an item only when its MIME type exactly equals that of one of the given types; a null
 * MIME type or an empty set rejects everything.
 */
package color.notes.note.pad.book.reminder.app.album.filter;

import color.notes.note.pad.book.reminder.app.album.MediaTypes;
import color.notes.note.pad.book.reminder.app.album.entity.Item;

import java.util.Set;

/**
 * Lets through only the media of the given types (checked by SelectionValidator).
 */
public class MediaFilter {

    /**
     * Held as given, so later changes to the caller's set show up in accept.
     */
    private final Set<MediaTypes> types;

    public MediaFilter(Set<MediaTypes> types) {
        this.types = types;
    }

    public boolean accept(Item item) {
        for (MediaTypes type : types) {
            // Exact, case-sensitive compare; for example, image/jpg does not match JPEG's
            // image/jpeg.
            if (type.mimeType.equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
