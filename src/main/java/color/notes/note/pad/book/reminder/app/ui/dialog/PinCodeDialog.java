/*
 * Compares the typed text with the stored PIN through PinCodeUtils. A match clears the PIN and
 * closes the dialog; a mismatch shows a toast and keeps the dialog open for another try.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;

/**
 * Asks for the current PIN and removes the PIN lock when it matches. The caller re-reads
 * PinCodeUtils.hasPinCode() when the dialog is dismissed.
 */
public class PinCodeDialog extends BaseDialog {

    public PinCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_pin_code);
        EditText passwordInput = findViewById(R.id.edt_input_pwd);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Only a matching confirm removes the PIN, while cancel closes without a change, so
            // the caller's hasPinCode check tells the two outcomes apart.
            if (PinCodeUtils.pinCodeEquals(passwordInput.getText().toString())) {
                PinCodeUtils.clearPinCode();
                dismiss();
            } else {
                ToastUtils.show(R.string.txt_password_incorrect, Toast.LENGTH_SHORT);
            }
        });
    }
}
