/*
 * Runs a candidate item through every filter of the current pick and stops at the first one that
 * refuses it, showing a dialog that names the item's subtype. With no filters, every item passes.
 */
package color.notes.note.pad.book.reminder.app.album.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.MessageDialogFragment;
import color.notes.note.pad.book.reminder.app.album.entity.AlbumConfig;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.filter.MediaFilter;

/**
 * Checks a picked item against the filters of the current pick.
 */
public class SelectionValidator {

    /**
     * On a rejection the user is told why in a dialog (the context must be a FragmentActivity)
     * and false is returned.
     */
    public static boolean assertAddSelection(Context context, Item item) {
        for (MediaFilter filter : AlbumConfig.getInstance().filters) {
            if (!filter.accept(item)) {
                // Keeps the part after the slash, so image/gif gives gif; a null type leaves the
                // name empty, and without a slash indexOf gives -1, so the whole string is kept.
                String type = item.mimeType == null ? "" : item.mimeType.substring(item.mimeType.indexOf('/') + 1);
                MessageDialogFragment.newInstance("", context.getString(R.string.image_format_detail_not_support, type))
                        .show(((FragmentActivity) context).getSupportFragmentManager(), MessageDialogFragment.class.getName());
                return false;
            }
        }
        return true;
    }
}
