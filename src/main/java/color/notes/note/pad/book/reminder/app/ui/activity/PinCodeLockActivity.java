/*
 * Locks the app behind a four-field PIN and closes itself once PinCodeUtils accepts the code. All
 * four fields share one TextWatcher and one key listener. Typing a character either moves focus to
 * the next empty field or, once the combined text is four characters long, checks the code.
 * Backspace in an empty field jumps back and clears the field before it. Whenever the screen is
 * visible or going away it tells PinCodeUtils that no further check is needed and marks the check
 * done. Being visible also loads an ad, and Back sends the whole task to the background instead of
 * dismissing the lock.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.ads.AdLoader;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.FindPasswordDialog;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class PinCodeLockActivity extends BaseActivity implements TextWatcher, View.OnKeyListener {

    public static void start(Activity activity){
        Intent it_pincode_lock = new Intent(activity, PinCodeLockActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running lock screen instead of stacking another one.
        // Request code 999 lets the launching activity recognise the result.
        it_pincode_lock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(it_pincode_lock, 999);
    }

    @Override
    protected void onPreInit() {
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedState, Bundle extras) {
        EditText edtPwd1 = findViewById(R.id.edt_pwd_1);
        EditText edtPwd2 = findViewById(R.id.edt_pwd_2);
        EditText edtPwd3 = findViewById(R.id.edt_pwd_3);
        EditText edtPwd4 = findViewById(R.id.edt_pwd_4);

        editTexts.add(edtPwd1); editTexts.add(edtPwd2);
        editTexts.add(edtPwd3); editTexts.add(edtPwd4);

        for (EditText editText : editTexts) {
            editText.addTextChangedListener(PinCodeLockActivity.this);
            editText.setOnKeyListener(this);
        }

        edtPwd1.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById(R.id.tv_forget_pwd).setOnClickListener((v)->{
            new FindPasswordDialog(this).show();
        });

        // With no stored PIN there is nothing to unlock, so the screen closes right after setup.
        if(!PinCodeUtils.hasPinCode()){
            finish();
        }
    }

    @Override
    public void onScreenGone() {
        PinCodeUtils.setNeedCheckPinCode(false);
        PinCodeUtils.checked = true;
    }

    @Override
    public void onScreenVisible() {
        PinCodeUtils.setNeedCheckPinCode(false);
        PinCodeUtils.checked = true;
        loadAd();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_pin_code_lock;
    }

    /**
     * List order is entry order. The focus logic relies on these indexes 0–3, and onScreenInit
     * fills the list.
     */
    List<EditText> editTexts = new ArrayList<>(4);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Only a field that now holds exactly one character triggers anything. Clearing a field
        // (length 0) is ignored.
        if(s.length() == 1){
            // The check fires once the joined text reaches four characters, for example
            // "1","2","3","4" joined to "1234"; otherwise focus moves on.
            if(getPinCode().length()==4){
                checkPinCode();
            }else{
                moveToNextEditText();
            }
        }
    }
    @Override
    public void onScreenDeinit() {
        if(adManager!=null) adManager.destroy();
    }

    private String getPinCode(){
        StringBuilder pinCode = new StringBuilder();
        for(EditText editText : editTexts){
            pinCode.append(editText.getText().toString());
        }
        return pinCode.toString();
    }

    private void checkPinCode(){
        if(PinCodeUtils.pinCodeEquals(getPinCode())){
            finish();
        }else{
            ToastUtils.show(R.string.txt_password_incorrect, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns -1 when no field has focus.
     */
    protected int getFocusEdtIndex(){
        int index = -1;
        for(EditText editText : editTexts){
            if(editText.hasFocus()){
                index = editTexts.indexOf(editText);
                break;
            }
        }
        return index;
    }

    private void moveToNextEditText(){
        int idx = getFocusEdtIndex();
        // The search wraps around. From index 3 it starts at 0, skips fields that already hold
        // text, and stops back at idx if every other field is filled. For example, with focus on
        // 1, field 2 filled and field 3 empty, focus goes to 3.
        int next = (idx+1) % editTexts.size();
        while(next!=idx){
            if(!TextUtils.isEmpty(editTexts.get(next).getText().toString())){
                next = (next+1) % editTexts.size();
            }else{
                break;
            }
        }
        editTexts.get(next).requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one backspace press is not processed twice.
        if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
            int idx = getFocusEdtIndex();
            // On the first field, or with no field focused, the key falls through to the default
            // delete behaviour.
            if(idx != -1 && idx != 0) {
                if(TextUtils.isEmpty(editTexts.get(idx).getText().toString())){
                    // Because idx is at least 1 here, this always equals idx-1; for example, idx 2
                    // gives 1.
                    int last = (idx + editTexts.size() - 1) % editTexts.size();
                    EditText edt = editTexts.get(last);
                    edt.requestFocus();
                    edt.setText("");
                    // Returning true consumes the key so the newly focused field does not also
                    // receive it.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    AdLoader adManager;
    private void loadAd(){
        // The loader is built once and reused on later onScreenVisible calls.
        if(adManager==null) {
            adManager = new AdLoader.AdLoaderBuilder()
                    .setContext(this)
                    .setContainer((ViewGroup) findViewById(R.id.ad_container))
                    .setAdmobLayoutResource(R.layout.ad_admob_pin_code)
                    .setLocation("PIN_CODE")
                    .build();
        }
        adManager.loadAd();
    }

}
