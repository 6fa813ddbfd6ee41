/*
 * Base dialog whose constructor applies a theme, custom_dialog by default, and then calls init so
 * that the subclass can build its views.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import color.notes.note.pad.book.reminder.app.R;

public abstract class BaseDialog extends Dialog {

    BaseDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // init runs before subclass field initializers, and those initializers overwrite anything
        // init assigned to the same field.
        init(context, themeResId);
    }

    protected abstract void init(Context context, int themeResId);
}
