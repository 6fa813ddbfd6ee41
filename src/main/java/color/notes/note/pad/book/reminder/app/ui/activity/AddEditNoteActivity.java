/*
 * Edits a plain note: it loads a stored note by id, or starts a new one from intent extras such as
 * shared text, clipper content or a recorded audio file. The user can then insert images from the
 * gallery or camera, record and attach audio, translate, share and set reminders. The static start
 * helpers put the extras that init reads, and init also wires the toolbar, the long-press audio
 * popup and a home-key listener. Image results come back through onActivityResult, are copied on a
 * worker thread and are inserted as spans at the cursor, while permission results reopen the image
 * or recording dialog. EventBus registration from onPreInit is undone, along with the dialogs and
 * the home receiver, in onScreenDeinit.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.broadcast.HomePressReceiver;
import color.notes.note.pad.book.reminder.app.model.entity.NameTag;
import color.notes.note.pad.book.reminder.app.note.ImagePathClickSpan;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.note.StringClickableSpan;
import color.notes.note.pad.book.reminder.app.note.widget.NoteAppCompatEditText;
import color.notes.note.pad.book.reminder.app.service.AudioRecordPlayService;
import color.notes.note.pad.book.reminder.app.ui.dialog.AudioRecordDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ImageChooseDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ReminderDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.PageFlowUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.ShareUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the base class fields note, label and color, which init fills in; a null note means a new
 * note is being written.
 */
public class AddEditNoteActivity extends BaseNoteActivity implements View.OnClickListener {

    private AppCompatEditText titleEdit;
    private NoteAppCompatEditText contentEdit;
    /**
     * Content Uri for the camera file, passed as EXTRA_OUTPUT in dispatchCaptureIntent and read
     * back in onActivityResult for request 1337.
     */
    public Uri imageUri;
    private HomePressReceiver.HomeKeyListener homePressListener;
    /**
     * Share/delete menu shown when an audio span is long-pressed; dismissing it clears the edit
     * text's long-press flag.
     */
    private PopupWindow audioMenuPopup;

    /**
     * Shown while a picked or captured image is copied in the background, and dismissed on both
     * success and failure.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the start_type extra: 0 shows the keyboard for a new note, 1 opens the reminder
     * dialog, 2 launches the camera and 3 opens a content picker for images.
     */
    private int startType;
    /**
     * Text passed by start(Context, String, String); for a new note it becomes the initial body
     * with the cursor at its end.
     */
    private String newContent;

    /**
     * Request code for RECORD_AUDIO; it is a final int so it can serve as a case label in
     * onRequestPermissionsResult.
     */
    private final int audioPermissionRequestCode = 2012;
    /**
     * Path of the audio span that was last long-pressed; both the share and delete menu items act
     * on it and do nothing while it is empty.
     */
    private String selectedAudioPath = null;

    /**
     * Package that receives the ACTION_PROCESS_TEXT intent, and also the package opened in the
     * market when it is not installed.
     */
    private final String translatePackage = "com.google.android.apps.translate";
    /**
     * Playback dialog kept so that onScreenDeinit can dismiss it.
     */
    private AudioRecordDialog audioPlayDialog;

    // path of the photo taken by the camera
    public String cameraImagePath = "";

    /**
     * A type of 0 opens this plain-note editor, and any other value opens the checklist editor.
     * The noteId, labelId and start_type extras are read in init, where a noteId of -1 means a new
     * note.
     */
    public static void startWithAction(Context context, long noteId, long labelId, int type, int startType) {
        Intent intent;
        if (type == 0) {
            intent = new Intent(context, AddEditNoteActivity.class);
        } else {
            intent = new Intent(context, AddEditCheckListActivity.class);
        }
        intent.putExtra("noteId", noteId);
        intent.putExtra("labelId", labelId);
        intent.putExtra("start_type", startType);
        context.startActivity(intent);
    }

    /**
     * Passes -1 for both ids so init treats the note as new and uses the content as its body; the
     * origin is recorded so that PageOrigin checks, such as the lock-screen one, can see where the
     * page came from.
     */
    public static void start(Context context, String content, String origin) {
        Intent intent = new Intent(context, AddEditNoteActivity.class);
        intent.putExtra("noteId", -1);
        intent.putExtra("labelId", -1);
        intent.putExtra("new_content", content);
        PageOrigin.setOrigin(intent, origin);
        context.startActivity(intent);
    }

    // start add note with audio uri
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, AddEditNoteActivity.class);
        // A null uri leaves out audio_path, so init adds no audio span and opens an empty new
        // note.
        if (uri != null) {
            intent.putExtra("audio_path", uri.toString());
        }
        intent.putExtra("noteId", -1);
        intent.putExtra("labelId", -1);
        context.startActivity(intent);
    }

    @Override
    public boolean isAutoSave() {
        return true;
    }

    @Override
    protected void init() {
        initLockScreenWindow();
        long noteId = getIntent().getLongExtra("noteId", -1);
        // If the id is -1, or the lookup finds nothing, note stays null and the new-note branch
        // below is used.
        if (noteId != -1) {
            note = NoteManager.getInstance().queryUniqueByKey(noteId);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_process));

        titleEdit = findViewById(R.id.edt_title);
        contentEdit = findViewById(R.id.edt_content);
        startType = getIntent().getIntExtra("start_type", 0);

        newContent = getIntent().getStringExtra("new_content");
        if (note != null) {
            titleEdit.setText(note.getTitle());
            // Rebuilds the stored content into spans in contentEdit; audio spans in it call
            // audioPlayCallback when clicked.
            NoteContentParser.parseNoteNormalContent(this, note, contentEdit, audioPlayCallback);
            color = note.getColor();
            getView(R.id.iv_trash).setVisibility(View.VISIBLE);
            // Both fields lose focus so an existing note opens for reading rather than with an
            // active cursor.
            titleEdit.clearFocus();
            contentEdit.clearFocus();
        } else {
            // The clipper check is made here too, so content can be offered both when the screen
            // is first created and later through onNewIntent.
            if (PageFlowUtils.isFrom(getIntent(), "from_notify_clip")) {
                handleClipIntent(getIntent());
            }
            // A new note takes the last saved theme color, or yellow if none has been stored.
            color = SharedPrefsHelper.getInt("CURRENT_THEME_COLOR",
                    getResources().getColor(R.color.note_theme_yellow));
            getView(R.id.iv_trash).setVisibility(View.GONE);
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.requestFocus();
            // With no passed-in text the cursor goes to position 0; otherwise the text is set and
            // the cursor goes after its last character.
            if (TextUtils.isEmpty(newContent)) {
                contentEdit.setSelection(0);
            } else {
                contentEdit.setText(newContent);
                contentEdit.setSelection(newContent.length());
            }
            // The call is posted to the bottom view so it runs after the current layout pass. It
            // only happens for a plain start, so the reminder, camera and picker actions don't
            // open the keyboard.
            if (startType == 0) {
                findViewById(R.id.bottom).post(() -> AddEditNoteActivity.this
                        .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE));
            }

            String audioPath = getIntent().getStringExtra("audio_path");
            if (!TextUtils.isEmpty(audioPath)) {
                // The duration is read here on the UI thread through MediaPlayer; if reading it
                // fails, the label is an empty string.
                contentEdit.addAudio(getApplicationContext(), audioPath, getAudioDuration(audioPath));
            }
        }
        long labelId = getIntent().getLongExtra("labelId", -1);
        // A label id other than -1 attaches that label to the note being edited.
        if (labelId != -1) {
            label = LabelRepository.getInstance().queryById(labelId);
        }

        // Existing notes show their creation time, and new notes show the current time.
        String createDate = note != null ? DateFormatUtils.getDateTimeFormat(note.getCreateDate())
                : DateFormatUtils.getCurrentTimeFormat();
        ((TextView) getView(R.id.tv_date)).setText(createDate);
        getView(R.id.iv_confirm).setOnClickListener(this);
        getView(R.id.iv_back).setOnClickListener(this);
        getView(R.id.iv_palette).setOnClickListener(this);
        getView(R.id.iv_label).setOnClickListener(this);
        getView(R.id.iv_trash).setOnClickListener(this);
        getView(R.id.iv_reminder).setOnClickListener(this);
        getView(R.id.iv_share).setOnClickListener(this);
        getView(R.id.iv_mark).setOnClickListener(this);
        getView(R.id.iv_translate).setOnClickListener(this);
        getView(R.id.iv_image).setVisibility(View.VISIBLE);
        getView(R.id.iv_image).setOnClickListener(this);
        getView(R.id.iv_audio).setOnClickListener(this);

        // handle the requested start action
        if (startType == 1) {
            showDatePickerReminderDialog();
        } else if (startType == 2) {
            // Camera errors are swallowed so the editor still opens when no capture can start.
            try {
                dispatchCaptureIntent(this, 1337);
            } catch (Exception ignored) {
            }
        } else if (startType == 3) {
            // Uses request code 999, the same code as the gallery screen, so onActivityResult
            // handles both results alike.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    999);
        }

        // Inflated without a parent, so the popup sizes itself to the menu's wrap-content layout.
        View audioMenuView = LayoutInflater.from(this).inflate(R.layout.layout_audio_menu, null, false);

        audioMenuPopup = new PopupWindow(audioMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Elevation is only set on Lollipop and above, where PopupWindow supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioMenuPopup.setElevation(10.0f);
        }
        audioMenuPopup.setOnDismissListener(() -> contentEdit.setLongPress(false));

        audioMenuView.findViewById(R.id.tv_share_audio).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(selectedAudioPath)) {
                ShareUtils.shareSingleAudio(AddEditNoteActivity.this, selectedAudioPath);
                audioMenuPopup.dismiss();
                FlurryTracker.logEvent("audio - context - share");
            }
        });
        audioMenuView.findViewById(R.id.tv_delete_audio).setOnClickListener(v -> {
            deleteAudioSpan();
            audioMenuPopup.dismiss();
            FlurryTracker.logEvent("audio - context - delete");
        });
        contentEdit.setOnEditTextListener(new NoteAppCompatEditText.EditTextListener() {
            @Override
            public void onTouchDown() {
                // Any touch on the text closes an open audio menu first.
                if (audioMenuPopup != null && audioMenuPopup.isShowing()) {
                    audioMenuPopup.dismiss();
                }
            }

            @Override
            public void onPlayAudio(String audioPath) {
                showAudioPlayDialog(audioPath);
                FlurryTracker.logEvent("audio - span - click");
            }

            @Override
            public void onAudioLongClick(int offsetX, int offsetY, float x, float y, String audioPath) {
                if (audioMenuPopup != null) {
                    // The menu is placed at the touch point shifted by 20dp right and 120dp down.
                    // For example, if 20dp is 40px and 120dp is 240px, a touch at (100, 300) shows
                    // it at (140, 540).
                    int addX = DeviceUtils.dp2Px(20);
                    int addY = DeviceUtils.dp2Px(120);
                    audioMenuPopup.showAtLocation(contentEdit, Gravity.LEFT | Gravity.TOP, (int) x + addX, (int) y + addY);
                }
                // The path is stored even if the popup is missing, so the share and delete items
                // always act on the span touched last.
                selectedAudioPath = audioPath;
            }
        });
        // Lets a home press raise a notification while a recording is in progress, as
        // HomePressAudioNotifier does.
        homePressListener = new HomePressAudioNotifier();
        registerHomeReceiver(this, homePressListener);
    }

    private void initLockScreenWindow() {
        // The window flags are added only when the screen is locked and the page was opened from
        // LockScreenActivity, which lets the editor show over the keyguard.
        if (SystemUtils.isScreenLocked() && PageOrigin.originFrom(getIntent(), LockScreenActivity.class)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (DebugConfig.enabled) Log.v("over-lock", "AddEditNoteActivity.initWindow()");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (PageFlowUtils.isFrom(intent, "from_notify_clip")) {
            handleClipIntent(intent);
        }

        if (PageOrigin.isFrom(intent, FromSources.fromAudioNotify)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3);
            FlurryTracker.logEvent("audio - notify - click");
        }
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        // Registers with EventBus before init, so NameTag events for image removal arrive;
        // onScreenDeinit unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onScreenVisible() {
        super.onScreenVisible();
    }

    @Override
    public void onScreenDeinit() {
        super.onScreenDeinit();
        try {
            EventBus.getDefault().unregister(this);
            if (audioRecordDialog != null) {
                audioRecordDialog.dismiss();
            }
            unregisterHomeReceiver(this);
            homePressListener = null;
            if (audioMenuPopup != null) {
                audioMenuPopup.dismiss();
            }
            if (audioPlayDialog != null) {
                audioPlayDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Processing content forwarded by the clipper
    private void handleClipIntent(Intent intent) {
        if (PageFlowUtils.isFrom(intent, "from_notify_clip")) {
            String clipContent = intent.getStringExtra("intent_key_clip_content");
            // Empty clip content shows no dialog, but the click is still logged.
            if (!TextUtils.isEmpty(clipContent)) {
                WarningDialog dialog = new WarningDialog(AddEditNoteActivity.this);
                dialog.setContent(getString(R.string.txt_add_to_note))
                        .setConfirm(getString(R.string.confirm_txt),
                                v -> {
                                    // Confirming appends the clip at the end of the content, not
                                    // at the cursor.
                                    contentEdit.append(clipContent);
                                    dialog.dismiss();
                                }
                        );
                dialog.setCancel(getString(R.string.cancel_txt), v -> dialog.dismiss())
                        .show();
            }
            FlurryTracker.logEvent("clipper - notify - click");
        }
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_edit_note;
    }

    @Override
    public void onBackPressed() {
        if (audioMenuPopup != null && audioMenuPopup.isShowing()) {
            audioMenuPopup.dismiss();
        } else {
            finishToHome();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                try {
                    // The editor closes only when insertOrUpdateNote returns true. If it throws,
                    // the editor closes anyway after printing the stack trace.
                    if (insertOrUpdateNote()) {
                        finishToHome();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishToHome();
                }
                break;
            case R.id.iv_back:
                finishToHome();
                break;
            case R.id.iv_trash:
                showDeleteConfirmDialog(getString(R.string.delete_confirm_hint));
                break;
            case R.id.iv_audio:
                if (!hasRecordAudioPermission()) {
                    requestRecordAudioPermission();
                } else {
                    showAudioRecordDialog();
                }
                FlurryTracker.logEvent("note - audio");
                break;
            case R.id.iv_image:
                // hasPermissions asks for any missing permissions itself and returns false, so in
                // that case the dialog is opened later from onRequestPermissionsResult.
                if (hasPermissions()) {
                    showImageSourceDialog();
                }
                FlurryTracker.logEvent("image - append - click");
                break;
            case R.id.iv_reminder:
                showReminderSettingDialog();
                break;
            case R.id.iv_palette:
                showColorChooseDialog();
                break;
            case R.id.iv_label:
                showLabelDialog();
                break;
            case R.id.iv_share:
                toShare();
                break;
            case R.id.iv_mark:
                switchMark();
                break;
            case R.id.iv_translate:
                translateContent();
                FlurryTracker.logEvent("translate - click");
                break;
            default:
                // do nothing...
                break;
        }
    }

    private void translateContent() {
        // There are three outcomes. If the app is missing, the market page opens with a hint. If
        // the content is empty, a toast is shown and the method returns early. If starting the
        // intent throws, the failure toast is shown.
        boolean success = true;
        if (SystemUtils.isAppInstalled(AddEditNoteActivity.this, translatePackage)) {
            try {
                // Converts the stored content, which may hold image and audio markup, into plain
                // text before sending it.
                CharSequence content = NoteContentParser.parsePureContent(this, getContent());
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(R.string.empty_content_to_translate, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PROCESS_TEXT);
                intent.setPackage(translatePackage);
                intent.setType("text/plain");
                // The text is sent read-only, so the translate app cannot return an edited version
                // to this screen.
                intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                intent.putExtra(Intent.EXTRA_PROCESS_TEXT, content);
                startActivity(intent);
            } catch (Exception e) {
                success = false;
            }
        } else {
            SecurityUtils.gotoMarket("market://details?id=" + translatePackage);
            ToastUtils.show(R.string.install_google_translate, Toast.LENGTH_SHORT);
        }
        if (!success) {
            ToastUtils.show(R.string.fail_to_translate, Toast.LENGTH_SHORT);
        }
    }

    /**
     * After finishing, the stack is trimmed. When the screen is locked and the page came from the
     * lock screen, only LockScreenActivity and MainActivity are kept. Otherwise, every activity
     * above MainActivity is closed, and MainActivity is started first if it is not present.
     */
    private void finishToHome() {
        finish();
        if (SystemUtils.isScreenLocked() && PageOrigin.originFrom(getIntent(), LockScreenActivity.class)) {
            ApplicationEx.activityManager.finishAllExcept(LockScreenActivity.class, MainActivity.class);
        } else {
            if (ApplicationEx.activityManager.isContainActivity(MainActivity.class)) {
                ApplicationEx.activityManager.finishActivityAboveClassName(MainActivity.class);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                ApplicationEx.activityManager.finishActivityAboveClassName(MainActivity.class);
            }
        }
    }

    private void showImageSourceDialog() {
        new ImageChooseDialog(this)
                .setOnInsertImageChooseListener((dialog, type) -> {
                    switch (type) {
                        case INSERT_IMAGE:
                            dialog.dismiss();
                            Intent intent = new Intent(AddEditNoteActivity.this, GalleryMainActivity.class);
                            PageOrigin.setFrom(intent, FromSources.fromPick);
                            // Passes this page's origin on to the gallery so that later PageOrigin
                            // checks still see where the chain started.
                            PageOrigin.setOrigin(intent, PageOrigin.getOrigin(getIntent()));
                            startActivityForResult(intent, 999);
                            FlurryTracker.logEvent("image - pick - click");
                            break;
                        case INSERT_CAMERA:
                            dialog.dismiss();
                            try {
                                dispatchCaptureIntent(this, 1337);
                            } catch (Exception ignored) {
                            }
                            FlurryTracker.logEvent("image - camera - click");
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    @Override
    protected String getNoteTitle() {
        return titleEdit.getText().toString();
    }

    @Override
    protected String getContent() {
        return NoteContentParser.getNormalText(this.contentEdit.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 999
                || requestCode == 1337)
                && resultCode == RESULT_OK) {
            // For 999 the Uri comes from the result intent and may be null; for 1337 it is the Uri
            // that dispatchCaptureIntent stored before launching.
            final Uri imageUri = requestCode == 999
                    ? data != null ? data.getData() : null : this.imageUri;
            String imageFormat = BitmapUtils.getBitmapFormatFromUri(this, imageUri);
            // A camera result uses the file path made in createCaptureFile; a picked image
            // resolves its path from the Uri.
            final String path = requestCode == 1337 ? cameraImagePath
                    : BitmapUtils.getRealPathFromUri(this, imageUri);

            if (isImageFormatSupport(imageFormat)) {
                progressDialog.show();
                // The copy into note storage runs off the UI thread; the span is inserted and the
                // progress dialog closed back on the UI thread. On failure the dialog is only
                // dismissed and nothing is inserted.
                ThreadUtils.run(() -> {
                    try {
                        String newImagePath = NoteFiles.saveNoteImage(this,
                                path);
                        runOnUiThread(() -> {
                            insertImageSpan(newImagePath);
                            progressDialog.dismiss();
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> progressDialog.dismiss());
                    }
                });
            } else {
                // When the MIME type has a subtype, it is shown in the message. For example,
                // "image/gif" splits into ["image", "gif"] and the toast names "gif"; a null or
                // unsplittable format gets the generic message.
                if (!TextUtils.isEmpty(imageFormat) && imageFormat.split("/").length >= 2) {
                    String imageFormatShort = imageFormat.split("/")[1];
                    ToastUtils.show(
                            getString(R.string.image_format_detail_not_support, imageFormatShort),
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(getString(R.string.image_format_not_support),
                            Toast.LENGTH_SHORT);
                }
            }

            // The insert event is logged for every RESULT_OK result, even when the format was
            // rejected.
            FlurryTracker.logEvent(requestCode == 1337
                    ? "image - camera - insert" : "image - pick - insert");
        }
    }

    /**
     * Shows the reminder dialog after a short delay.
     */
    protected void showDatePickerReminderDialog() {
        // Waits 500 ms before showing the dialog. For a new note, the keyboard is then set to stay
        // visible behind it.
        getRootView().postDelayed(() -> {
            new ReminderDialog(this, true)
                    .setOnReminderSaveListener(this::onReminderSave)
                    .setOnReminderDeleteListener(this::onReminderDelete)
                    .show(true);
            if (note == null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }, 500);
    }

    private int getSafeSelectionStart() {
        // falls back to the end of the text when the selection is invalid or spans a range
        int select = contentEdit.getSelectionStart();
        int selectEnd = contentEdit.getSelectionEnd();

        // For example, with text of length 10, a selection of 3..7 or a start of -1 both give 10,
        // so the insert goes at the end; a plain cursor at 4 gives 4.
        if (select < 0 || select > contentEdit.length() || selectEnd - select > 0) {
            select = contentEdit.length();
        }
        if (DebugConfig.enabled)
            Log.v("note-edit", "getSelectionStart start: " + select + ", end: "
                    + contentEdit.getSelectionEnd() + ", edit.length: " + contentEdit.length()
                    + ", focused: " + contentEdit.hasFocus());
        return select;
    }

    private void insertImageSpan(String imagePath) {
        // Any exception is swallowed, so a failed span creation leaves the content as it was.
        try {
            // The image span is sized to the current width of the edit text.
            SpannableString imageSS = NoteFiles.createImageSS(this, imagePath, contentEdit.getWidth());
            Editable et = contentEdit.getText();
            int start = getSafeSelectionStart();

            et.insert(start, imageSS);
            // NoteFiles.prefix goes directly after the image. With the cursor at 4 and an image
            // span of length L, the image takes 4..4+L and the prefix starts at 4+L.
            et.insert(start + imageSS.length(), NoteFiles.prefix);

            // The text is set back so the new spans are shown, and the cursor then moves to the
            // end of the text.
            contentEdit.setText(et);
            contentEdit.setSelection(et.length());

            if (DebugConfig.enabled)
                Log.v("note-edit", "insertImage: , start: " + start + ", imageSS.length: "
                        + imageSS.length() + ", et.length: " + et.length());
        } catch (Exception ignored) {
        }
    }

    private void removeImageSpan(String path) {
        // Works on a copy of the text. If several image spans share the path, the last one found
        // is removed. The file is deleted on a worker thread even when no span matched.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(contentEdit.getText());
            ImagePathClickSpan[] imageSpans = builder.getSpans(0, builder.length(), ImagePathClickSpan.class);
            ImagePathClickSpan imageSpan = null;
            for (ImagePathClickSpan span : imageSpans) {
                if (TextUtils.equals(span.imagePath(), path)) {
                    imageSpan = span;
                }
            }
            if (imageSpan != null) {
                int start = builder.getSpanStart(imageSpan);
                int end = builder.getSpanEnd(imageSpan);
                builder.replace(start, end, "");
                builder.removeSpan(imageSpan);
            }
            contentEdit.setText(builder);
            ThreadUtils.run(() -> NoteFiles.deleteFile(path));
        } catch (Exception ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameTag nameTag) {
        removeImageSpan(nameTag.name);
    }

    /**
     * Only PNG and JPEG MIME types are accepted; any other value, including null, returns false.
     */
    protected boolean isImageFormatSupport(String imageFormat) {
        String[] formatArray = new String[]{"image/png", "image/jpeg"};
        for (String format : formatArray) {
            if (TextUtils.equals(format, imageFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless some app can handle ACTION_IMAGE_CAPTURE and a capture file could be
     * created, so in those cases no result ever comes back. The path and Uri are saved in fields
     * before launch because onActivityResult needs them.
     */
    public void dispatchCaptureIntent(Context context, int requestCode) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
            File file = null;
            try {
                file = createCaptureFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                cameraImagePath = file.getAbsolutePath();
                imageUri = ShareUtils.getUriCompat(this, cameraImagePath);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // below Lollipop the Uri is passed through ClipData or granted per package
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                    // From Lollipop on, the grant flag is enough for the camera app to write to
                    // the Uri.
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
                    captureIntent.setClipData(ClipData.newUri(getContentResolver(),
                            "A photo", imageUri));
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else { // pre-JellyBean
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                startActivityForResult(captureIntent, requestCode);
            }
        }
    }

    private File createCaptureFile() throws IOException {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg", so two captures within
        // the same second would get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageName = String.format("JPEG_%s.jpg", timeStamp);
        File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(directory, imageName);

        // Returns null unless the storage holding the file reports "mounted";
        // dispatchCaptureIntent then skips the capture.
        return ("mounted".equals(EnvironmentCompat.getStorageState(file)))
                 ? file : null;
    }

    protected boolean hasPermissions() {
        // Camera and storage access are needed for both image sources; only the ones not yet
        // granted are requested, with request code 1239.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        ArrayList<String> list = new ArrayList<>(Arrays.asList(permissions));
        list = filterDeniedPermissions(list);

        if (!list.isEmpty()) {
            String[] array = list.toArray(new String[list.size()]);
            requestPermissionList(array);

            return false;
        }
        return true;
    }

    private void requestPermissionList(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1239);
    }

    private ArrayList<String> filterDeniedPermissions(ArrayList<String> permissions) {
        // Keeps the input order and returns an empty list when everything is already granted.
        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.size());

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Result for the image permissions: only if every result is granted is the image
            // dialog reopened, after a 1000 ms delay on the UI thread; otherwise a toast asks for
            // the permission.
            case 1239: {
                boolean isGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (DebugConfig.enabled) Log.d("tag-permission", "isGranted:" + isGranted);
                if (isGranted) {
                    ThreadUtils.scheduleTaskOnUiThread(1000L, AddEditNoteActivity.this::showImageSourceDialog);
                } else {
                    ToastUtil.show(getResources().getString(R.string.need_permission), Toast.LENGTH_SHORT);
                }
                break;
            }
            case audioPermissionRequestCode:{
                // Checks the permission again instead of reading grantResults, and opens the
                // recorder only if it is now granted.
                if (hasRecordAudioPermission()) {
                    showAudioRecordDialog();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String getAudioDuration(String path) {
        // Formats the duration as minutes with ' and seconds with ''. For example, 500 ms gives
        // 1'', 45000 ms gives 45'', 60000 ms gives 60'', 125000 ms gives 2'5'' and 120000 ms gives
        // 2'. A zero duration or a failure leaves the result empty.
        String duration = "";
        try {
            Uri uri = Uri.parse(path);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            int totalTime = mediaPlayer.getDuration();
            // The player is released as soon as the duration is read; it is only used for
            // measuring.
            mediaPlayer.release();
            if (totalTime > 0) {
                if (totalTime < 1000) {
                    duration = "1''";
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    int seconds = totalTime / 1000;
                    if (seconds > 60) {
                        stringBuilder.append(seconds / 60 + "'");
                        if (seconds % 60 > 0) {
                            stringBuilder.append(seconds % 60 + "''");
                        }
                    } else {
                        stringBuilder.append(seconds + "''");
                    }
                    duration = stringBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Passed to NoteContentParser when an existing note is loaded: clicking an audio span plays it
     * inside the edit text and takes focus away so no keyboard opens.
     */
    private StringClickableSpan.OnSpanClickListener audioPlayCallback = audioPath -> {
        contentEdit.playAudio(audioPath);
        contentEdit.clearFocus();
    };


    private void showAudioPlayDialog(String audioPath) {
        // Builds the dialog with false and the clicked path, unlike the recording dialog, which is
        // built with true. The instance is kept so onScreenDeinit can dismiss it.
        audioPlayDialog = new AudioRecordDialog(this, false, audioPath);
        audioPlayDialog.show();
    }

    private boolean hasRecordAudioPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestRecordAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                audioPermissionRequestCode);
    }

    /**
     * Package-visible so HomePressAudioNotifier can check whether recording is showing;
     * onScreenDeinit dismisses it.
     */
    AudioRecordDialog audioRecordDialog;

    private void showAudioRecordDialog() {
        try {
            audioRecordDialog = new AudioRecordDialog(this, true);
            audioRecordDialog.setOnAudioRecordListener(
                    path -> contentEdit.addAudio(getApplicationContext(), path, getAudioDuration(path)));
            audioRecordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteAudioSpan() {
        // Removes the span whose text equals the selected path, taking the last match if there are
        // several, and then deletes the file on the UI thread. The text is set again even when no
        // span matched.
        try {
            if (!TextUtils.isEmpty(selectedAudioPath)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(contentEdit.getText());
                StringClickableSpan[] stringSpans = builder.getSpans(0, builder.length(), StringClickableSpan.class);
                StringClickableSpan stringSpan = null;
                for (StringClickableSpan span : stringSpans) {
                    if (TextUtils.equals(span.text, selectedAudioPath)) {
                        stringSpan = span;
                    }
                }
                if (stringSpan != null) {
                    int start = builder.getSpanStart(stringSpan);
                    int end = builder.getSpanEnd(stringSpan);
                    builder.replace(start, end, "");
                    builder.removeSpan(stringSpan);
                }
                contentEdit.setText(builder);
                File file = new File(selectedAudioPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // home press listener to popup audio notification for audio record
    public class HomePressAudioNotifier implements HomePressReceiver.HomeKeyListener {
        @Override
        public void onHomePressed() {
            try {
                if (audioRecordDialog != null && audioRecordDialog.isShowing()
                        && AudioRecordPlayService.recording) {
                    NotificationUtils.showAudioRecordNotify(AddEditNoteActivity.this, AddEditNoteActivity.class);
                    FlurryTracker.logEvent("audio - notify - show");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
