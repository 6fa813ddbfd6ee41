/*
 * Its text and button are filled after construction through chained setters. The button does only
 * what the given listener does and never dismisses the dialog on its own.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;

/**
 * A message with a single confirm button.
 */
public class InfoDialog extends BaseDialog {

    TextView contentText;
    TextView confirmButton;

    public InfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_info);
        contentText = findViewById(R.id.tv_info_content);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    public InfoDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    /**
     * A null listener leaves the button doing nothing.
     */
    public InfoDialog setConfirm(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
        return this;
    }
}
