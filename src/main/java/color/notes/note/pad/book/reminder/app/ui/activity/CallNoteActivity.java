/*
 * Screen opened for a phone number, where the user writes a note about that caller. onScreenInit
 * looks up the contact name and photo through CallUtils and shows them in a collapsing toolbar. It
 * also wires the call, message and save buttons, and save is enabled only while the note text is
 * non-empty. saveNote stores a white note titled with the name and number, closes the screen, and
 * starts MainActivity when that activity is not already running. startTime lets onBackPressed drop
 * early back presses, and each button tap is logged through FlurryTracker.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.call.CallUtils;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.KeyboardHelper;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.f.AnalyticsScreen;
import color.notes.note.pad.book.reminder.app.ui.f.FlurryLogScreen;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.KeyboardUtils;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.util.Date;

public class CallNoteActivity extends BaseActivity implements View.OnClickListener {
    private String phoneNumber = "";
    private String contactName = "";
    private long startTime = 0L;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a launch from a context that is not an activity; the number is
     * read back under the "number" key.
     */
    public static void start(Context context, String number) {
        Intent intent = new Intent(context, CallNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }


    @Override
    public void onPreInit() {
        addLifecycleComponent(new FlurryLogScreen(this));
        addLifecycleComponent(new AnalyticsScreen(this));
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle extras) {
        Toolbar toolbar = (Toolbar) getView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow calls the base onBackPressed directly, so it closes the screen even
        // within the first second, unlike the back key.
        toolbar.setNavigationOnClickListener(v -> {
            super.onBackPressed();
            FlurryTracker.logEvent("call_note - back - nav");
        });

        phoneNumber = getIntent().getStringExtra("number");

        contactName = CallUtils.getContactByNumber(phoneNumber);
        // When no contact matches the number, the title falls back to the unknown-contact string.
        contactName = TextUtils.isEmpty(contactName) ? getString(R.string.unknown_contact) : contactName;
        getView(CollapsingToolbarLayout.class, R.id.collapsingToolbarLayout).setTitle(contactName);


        // A missing number shows as blank text.
        getView(TextView.class, R.id.iv_number).setText(TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
        Uri photo = CallUtils.getPhotoUri(phoneNumber);
        // Without a contact photo, the image view keeps what the layout gives it.
        if (photo != null) {
            getView(ImageView.class, R.id.iv_photo).setImageURI(photo);
        }
        getView(R.id.iv_call).setOnClickListener(this);
        getView(R.id.iv_message).setOnClickListener(this);
        getView(R.id.tv_save).setOnClickListener(this);
        getView(AppCompatEditText.class, R.id.edt_content).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled while the note has at least one character, and whitespace alone
                // counts.
                if (s != null && s.length() > 0) {
                    getView(R.id.tv_save).setEnabled(true);
                } else {
                    getView(R.id.tv_save).setEnabled(false);
                }
            }
        });
        // After a one-second delay on the UI thread, hides the keyboard for the note field and
        // makes the field focusable again.
        ThreadUtils.scheduleTaskOnUiThread(1000L, () -> {
            KeyboardHelper.hideKeyboard(this, getView(R.id.edt_content));
            getView(R.id.edt_content).setFocusable(true);
            getView(R.id.edt_content).setFocusableInTouchMode(true);
        });
        getView(EditText.class, R.id.edt_content).clearFocus();

        KeyboardUtils.addKeyboardVisibilityListener(getView(R.id.root_view), isShow -> {

        });
        // Start of the window that onBackPressed measures against.
        startTime=System.currentTimeMillis();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.action_settings:
                openSettings();
                FlurryTracker.logEvent("call_note - setting");
                break;
            default:
                break;
        }
        // Every item, handled or not, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_note;
    }

    @Override
    public void onBackPressed() {
        // The press is logged even when it is then ignored.
        FlurryTracker.logEvent("call_note - back - press");
        // Back presses within the first second after opening are ignored
        if(System.currentTimeMillis()-startTime>=1000L){
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_call:
                callNumber();
                FlurryTracker.logEvent("call_note - callback");
                break;
            case R.id.iv_message:
                sendSms();
                FlurryTracker.logEvent("call_note - sms");
                break;
            case R.id.tv_save:
                saveNote();
                FlurryTracker.logEvent("call_note - save");
                break;
            default:
                break;
        }

    }

    @Override
    public void onScreenVisible() {

    }

    @Override
    public void onScreenGone() {

    }

    @Override
    public void onScreenDeinit() {

    }

    private void closeActivity() {
        finish();
    }

    private String getNoteContent() {
        return getView(EditText.class, R.id.edt_content).getText().toString();
    }

    private String buildNoteTitle() {

        StringBuilder noteTitle = new StringBuilder();
        // The title is the name, a space, the number and a trailing space; for example name N and
        // number 123 give "N 123 ".
        noteTitle.append(contactName).append(" ");
        noteTitle.append(phoneNumber).append(" ");
        return noteTitle.toString();
    }

    private void saveNote() {
        boolean result;
        // Any exception while building or inserting the note ends in a failure toast, and the
        // screen then stays open with the text kept.
        try {
            Note note = new Note();
            note.setTitle(buildNoteTitle());
            note.setContent(getNoteContent());

            Date date = new Date();
            note.setTitle(buildNoteTitle());
            note.setCreateDate(date.getTime());
            note.setLastModifyDate(date.getTime());


            note.setRecycled(false);
            note.setColor(getResources().getColor(R.color.white));

            NoteManager.getInstance().insert(note);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        if (result) {
            ToastUtils.show(getString(R.string.toast_save_success), Toast.LENGTH_SHORT);
            closeActivity();
        } else {
            ToastUtils.show(getString(R.string.toast_save_fail), Toast.LENGTH_SHORT);
        }
        // This runs after success and failure alike: when MainActivity is not in the app's
        // activity list, it is started in a new task.
        if (!ApplicationEx.activityManager.isContainActivity(MainActivity.class)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    }

    private void openSettings() {
        SettingsActivity.start(this);
    }

    private void callNumber() {
        try {
            // Errors from building the tel: URI or from dialing are swallowed, so a failed call
            // leaves the screen unchanged.
            Uri dialPadUri = Uri.parse("tel:" + phoneNumber);
            CallUtils.dial(dialPadUri, this);
        } catch (Exception ignore) {
        }
    }

    private void sendSms() {
        CallUtils.toSystemSms(phoneNumber, this);
    }
}
