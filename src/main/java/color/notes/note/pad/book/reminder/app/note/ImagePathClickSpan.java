/*
 * Makes a span that, when tapped, hides the keyboard of the EditText showing it and opens a photo
 * preview for the stored image path. NoteFiles.createImageSS lays it over an image span.
 */
package color.notes.note.pad.book.reminder.app.note;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import color.notes.note.pad.book.reminder.app.ui.activity.PhotoPreviewActivity;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class ImagePathClickSpan extends ClickableSpan {
	private String path;

	public ImagePathClickSpan(String text) {
		path = text;
	}

	@Override
	public void onClick(View widget) {
		// Only an EditText host gets its focus cleared and its keyboard hidden. Other views go
		// straight to the preview.
		if (widget instanceof EditText && widget != null) {
			EditText ev = (EditText) widget;
			ev.clearFocus();
			KeyboardHelper.hideKeyboard(widget.getContext(), ev);
		}

		openPreview(widget.getContext());
	}

	private void openPreview(Context context) {
		if (DebugConfig.enabled) {
			Log.v("note-image", "path: " + path);
		}
		PhotoPreviewActivity.start(context, path);
	}

	public String imagePath() {
		return path;
	}
}
