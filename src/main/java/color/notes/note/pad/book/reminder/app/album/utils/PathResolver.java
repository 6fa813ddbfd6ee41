/*
 * Gives the picker its own entry point for turning a content Uri into a file path, delegating
 * straight to BitmapUtils.
 */
package color.notes.note.pad.book.reminder.app.album.utils;

import android.content.Context;
import android.net.Uri;

import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;

/**
 * The file path of a media Uri.
 */
public class PathResolver {

    public static String getPath(Context context, Uri uri) {
        return BitmapUtils.getRealPathFromUri(context, uri);
    }
}
