/*
 * Resets the pin code in two steps. First the user types the email saved with the pin, and once it
 * matches, the same content container swaps in the password inputs to set a new pin. The
 * emailVerified flag decides which step a tap on Next runs. Each validation helper shows a toast
 * and focuses the failing field. Only a full pass saves the pin and closes the dialog.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;

public class FindPasswordDialog extends BaseDialog {

    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private boolean emailVerified = false;
    private LinearLayout containerLayout;

    public FindPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context, int themeResId) {
        setContentView(R.layout.dialog_find_password);

        containerLayout = findViewById(R.id.content_container);

        // Both layouts are inflated once, up front and without a parent. The password container
        // therefore already exists for the second step and is attached only then.
        emailInput = (EditText) LayoutInflater.from(context).inflate(R.layout.layout_input_email, null);
        View passwordContainer = LayoutInflater.from(context).inflate(R.layout.layout_input_password, null);
        passwordInput = passwordContainer.findViewById(R.id.edt_input_pwd);
        confirmPasswordInput = passwordContainer.findViewById(R.id.edt_input_confirm_pwd);

        // Having no parent at inflation, the email view carries no layout params of its own, so a
        // full-width, 40dp-high size is set here.
        emailInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(40)));
        containerLayout.addView(emailInput);

        // First step checks the saved email, second step sets the new pin code
        findViewById(R.id.tv_next).setOnClickListener(v -> {
            if (!emailVerified) {
                if (validateEmail()) {
                    // The flag is set only after the swap, so a failed email check keeps the user
                    // on step one.
                    containerLayout.removeAllViews();
                    containerLayout.addView(passwordContainer);
                    emailVerified = true;
                }
            } else {
                if (validatePassword()) {
                    ToastUtils.show(R.string.txt_password_modify_success, Toast.LENGTH_SHORT);
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Checks run in order and stop at the first failure: empty pin, bad format per PinCodeUtils,
     * empty confirmation, then mismatch. The pin is saved only when all of them pass, so a return
     * of true means it is already stored.
     */
    private boolean validatePassword() {
        String pwd = passwordInput.getText().toString();
        String confirmPwd = confirmPasswordInput.getText().toString();

        if (TextUtils.isEmpty(pwd)) {
            passwordInput.requestFocus();
            ToastUtils.show(R.string.hint_please_enter_your_password, Toast.LENGTH_SHORT);
            return false;
        } else if (!PinCodeUtils.isValidPinCode(pwd)) {
            passwordInput.requestFocus();
            ToastUtils.show(R.string.txt_password_format_wrong, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            confirmPasswordInput.requestFocus();
            ToastUtils.show(R.string.hint_please_enter_your_password, Toast.LENGTH_SHORT);
            return false;
        } else if (!TextUtils.equals(pwd, confirmPwd)) {
            confirmPasswordInput.requestFocus();
            ToastUtils.show(R.string.txt_entered_passwords_differ, Toast.LENGTH_SHORT);
            return false;
        }

        PinCodeUtils.savePinCode(pwd);

        return true;
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailInput.requestFocus();
            ToastUtils.show(R.string.hint_please_enter_your_setting_email, Toast.LENGTH_SHORT);
            return false;
        } else if (!PinCodeUtils.emailEquals(email)) {
            emailInput.requestFocus();
            ToastUtils.show(R.string.txt_entered_emails_differ, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

}
