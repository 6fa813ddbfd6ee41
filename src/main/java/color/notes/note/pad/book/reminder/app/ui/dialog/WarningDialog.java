/*
 * Generic warning dialog with a message and two buttons. init binds the views during construction,
 * so the chainable setters can fill in text and handlers right after new. Neither button closes
 * the dialog unless its listener calls dismiss.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;

public class WarningDialog extends BaseDialog  {

    TextView contentText;
    TextView cancelButton;
    TextView confirmButton;

    public WarningDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_warning);
        contentText = findViewById(R.id.tv_warning_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    /**
     * Each setter returns this for chaining, for example new
     * WarningDialog(ctx).setContent(msg).setConfirm(ok, l) followed by show().
     */
    public WarningDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public WarningDialog setCancel(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public WarningDialog setConfirm(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
        return this;
    }

}
