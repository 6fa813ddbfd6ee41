/*
 * Overrides only the save step of PasswordSettingDialog, storing the PIN and e-mail typed into the
 * form's fields.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;

/**
 * The PIN setting form, used to replace an existing PIN and its e-mail.
 */
public class ChangePinDialog extends PasswordSettingDialog {

    public ChangePinDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSave() {
        // Nothing is stored and the dialog stays open unless both checks pass; otherwise the PIN
        // is written before the e-mail, then the dialog closes and a toast shows.
        if (checkPinCode() && checkEmail()) {
            PinCodeUtils.savePinCode(((EditText) findViewById(R.id.edt_input_pwd)).getText().toString());
            PinCodeUtils.saveEmail(((EditText) findViewById(R.id.edt_input_email)).getText().toString());
            dismiss();
            ToastUtils.show(R.string.txt_password_modify_success, Toast.LENGTH_SHORT);
        }
    }
}
