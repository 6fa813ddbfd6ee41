/*
 * Callback for a long-pressed row, with position, view and model.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter.base;

import android.view.View;

public interface OnItemLongClickListener<T> {

	void onItemLongClick(int position, View view, T model);

}
