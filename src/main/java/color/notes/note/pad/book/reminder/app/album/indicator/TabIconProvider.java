/*
 * For each pager position, gives a tab's icon resource id and optional image Uri.
 */
package color.notes.note.pad.book.reminder.app.album.indicator;

import android.net.Uri;

public interface TabIconProvider {

    int getIconResId(int position);

    Uri getIconPath(int position);

}
