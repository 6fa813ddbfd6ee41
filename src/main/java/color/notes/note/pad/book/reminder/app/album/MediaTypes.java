/*
 * Lists the image formats a pick can include, each with the MIME type used in the MediaStore
 * selection and matched exactly in MediaFilter.
 */
package color.notes.note.pad.book.reminder.app.album;

import java.util.EnumSet;
import java.util.Set;

/**
 * The image types the picker knows, each with its MIME type.
 */
public enum MediaTypes {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    /**
     * Compared by exact string equality, so it must match the value MediaStore stores, case
     * included.
     */
    public final String mimeType;

    MediaTypes(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MediaTypes> ofImage() {
        // Returns a new EnumSet on each call, iterated in declaration order.
        return EnumSet.allOf(MediaTypes.class);
    }

    /**
     * The types a note can hold.
     */
    public static Set<MediaTypes> ofNeedImage() {
        return EnumSet.of(JPEG, PNG);
    }
}
