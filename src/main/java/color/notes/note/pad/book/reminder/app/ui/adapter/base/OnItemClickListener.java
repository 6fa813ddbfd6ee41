/*
 * Callback for a tapped list row, with position, view and model.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter.base;

import android.view.View;

public interface OnItemClickListener<T>{
	public void onItemClick(int position, View view, T model);
}
