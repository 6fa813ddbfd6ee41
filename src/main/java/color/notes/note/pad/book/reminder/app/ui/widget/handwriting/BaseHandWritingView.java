/*
 * Declares what a handwriting view offers: it accepts a background bitmap and returns the drawn
 * bitmap, and both standard View constructors pass straight through to View.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseHandWritingView extends View {
    public abstract Bitmap getDrawBitmap();

    public BaseHandWritingView(Context context) {
        super(context);
    }

    public BaseHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setBackgroundBitmap(Bitmap bitmap);
}
