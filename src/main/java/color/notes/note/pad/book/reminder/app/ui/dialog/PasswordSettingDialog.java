/*
 * Sets up the pin lock. The user enters a pin twice and a recovery email twice. Save stores both
 * only when every check passes, then closes the dialog, shows a toast and logs an analytics event.
 * The checks look up their EditTexts on each call and stop at the first problem, focusing that
 * field and showing a toast with the reason. The layout's delete button is hidden.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

public class PasswordSettingDialog extends BaseDialog {

    private EditText emailInput;
    private EditText confirmEmailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    public PasswordSettingDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context, int themeResId) {
        setContentView(R.layout.dialog_password_setting);
        findViewById(R.id.tv_delete).setVisibility(View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> onSave());
    }

    protected void onSave() {
        // Because && short-circuits, email errors appear only once the pin fields are valid.
        // emailInput is assigned only inside checkEmail, so reading it below relies on that call
        // having run.
        if (checkPinCode()
                && checkEmail()) {
            String pwd = passwordInput.getText().toString();
            String email = emailInput.getText().toString();
            // Pin and email are saved together, so the email later matched by FindPasswordDialog
            // through PinCodeUtils.emailEquals goes with this pin.
            PinCodeUtils.savePinCode(pwd);
            PinCodeUtils.saveEmail(email);
            dismiss();
            ToastUtils.show(R.string.toast_save_success, Toast.LENGTH_SHORT);

            FlurryTracker.logEvent("pin_lock - enable");
        }
    }

    /**
     * Order of checks: empty pin, format per PinCodeUtils, empty confirmation, mismatch. For
     * example, a well-formed pin with a blank confirmation stops at the third check.
     */
    protected boolean checkPinCode() {
        passwordInput = findViewById(R.id.edt_input_pwd);
        confirmPasswordInput = findViewById(R.id.edt_confirm_pwd);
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

        return true;
    }

    /**
     * Same shape as checkPinCode but for the email pair, with format judged by
     * PinCodeUtils.isValidEmail. TextUtils.equals compares exactly, so case and spacing must
     * match.
     */
    protected boolean checkEmail() {
        emailInput = findViewById(R.id.edt_input_email);
        confirmEmailInput = findViewById(R.id.edt_confirm_email);
        String email = emailInput.getText().toString();
        String confirmEmail = confirmEmailInput.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailInput.requestFocus();
            ToastUtils.show(R.string.hint_please_enter_your_email, Toast.LENGTH_SHORT);

            return false;
        } else if (!PinCodeUtils.isValidEmail(email)) {
            emailInput.requestFocus();
            ToastUtils.show(R.string.txt_email_format_wrong, Toast.LENGTH_SHORT);

            return false;
        } else if (TextUtils.isEmpty(confirmEmail)) {
            confirmEmailInput.requestFocus();
            ToastUtils.show(R.string.hint_please_enter_your_email, Toast.LENGTH_SHORT);

            return false;
        } else if (!TextUtils.equals(email, confirmEmail)) {
            confirmEmailInput.requestFocus();
            ToastUtils.show(R.string.txt_entered_emails_differ, Toast.LENGTH_SHORT);

            return false;
        }

        return true;
    }

}
