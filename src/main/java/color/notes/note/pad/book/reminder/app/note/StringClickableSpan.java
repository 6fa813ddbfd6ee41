/*
 * A clickable span that holds a string and, when tapped, passes it to a listener set through
 * setOnClickListener. With no listener, a tap does nothing beyond printing.
 */
package color.notes.note.pad.book.reminder.app.note;

import android.text.style.ClickableSpan;
import android.view.View;

public class StringClickableSpan extends ClickableSpan {
	public String text;

	public StringClickableSpan(String text) {
		this.text = text;
	}

	private OnSpanClickListener listener;

	@Override
	public void onClick(View widget) {
		System.out.println("onClick");
		if (listener != null) {
			listener.onClick(text);
		}
	}

	public void setOnClickListener(OnSpanClickListener l) {
		listener = l;
	}

	public static interface OnSpanClickListener {
		void onClick(String path);
	}
}
