/*
 * Hosts the shared editing logic for the two note editors that start opens, keeping the note, its
 * reminder, label, color and star state in fields. Before the first save the note field is null,
 * so picks are kept only in fields and saveNewNote copies them into a new Note; after that most
 * changes go onto the note, and saves write them. onScreenInit calls the subclass's init first,
 * then schedules a one-time auto-save, registers the clock receiver and colors the views;
 * onScreenDeinit undoes the receiver and timer. autoSave and insertOrUpdateNote both save the
 * editor text and are synchronized on the activity, and each share path saves before it shares.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.model.dao.ReminderModel;
import color.notes.note.pad.book.reminder.app.note.NoteColors;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.ColorChooseDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.LabelDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ReminderDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.ShareTypeDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.NoteExportUtils;
import color.notes.note.pad.book.reminder.app.utils.PageFlowUtils;
import color.notes.note.pad.book.reminder.app.utils.ReminderUtils;
import color.notes.note.pad.book.reminder.app.utils.ShareUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.swipe.SwipeEvents;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the editor text through getContent and getNoteTitle, the stored type through
 * getType, and whether leaving the screen saves through isAutoSave; init must set note, if any,
 * and color, which onScreenInit reads right after it.
 */
public abstract class BaseNoteActivity extends BaseActivity {

    /**
     * Null until the note is first stored; most methods branch on it to choose between changing
     * fields only and changing the note.
     */
    protected Note note;
    protected ReminderModel reminder;
    protected Label label;
    /**
     * Color index given to NoteColors for the background, button and header; it is copied into new
     * and updated notes.
     */
    protected int color;

    /**
     * One Timer, and so one background thread, per activity; autoSaveTask can be scheduled only
     * once, so onScreenInit must run once per instance.
     */
    private final Timer saveTimer = new Timer();
    // Saves the note once, shortly after the screen is opened
    private final TimerTask autoSaveTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Runs on the Timer thread, not the main thread; exceptions are dropped so they
                // don't end that thread.
                autoSave();
            } catch (Exception e) {
                ;
            }
        }
    };

    /**
     * Star state used only while note is null; saveNewNote copies it into the new note and
     * switchMark then toggles the note instead.
     */
    protected boolean marked = false;
    /**
     * Refreshes the date text every minute and on clock or time zone changes, as the editors' init
     * shows it: the note's creation date, or the current time before the first save. It is
     * registered in onScreenInit and unregistered in onScreenDeinit.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((TextView) getView(R.id.tv_date)).setText(note != null
                ? DateFormatUtils.getDateTimeFormat(note.getCreateDate())
                : DateFormatUtils.getCurrentTimeFormat());
        }
    };
    /**
     * headerView, confirmButton and contentLayout are found in onScreenInit, so updateHeaderView
     * and onSaveColor must not run before it.
     */
    private View headerView;
    private View confirmButton;
    private View contentLayout;

    /**
     * A noteType of 0 opens the plain note editor and any other value, e.g. 1, opens the checklist
     * editor; noteId and labelId travel as extras under those keys.
     */
    public static void start(Context context, long noteId, long labelId, int noteType) {
        Intent intent;
        if (noteType == 0) {
            intent = new Intent(context, AddEditNoteActivity.class);
        } else {
            intent = new Intent(context, AddEditCheckListActivity.class);
        }
        intent.putExtra("noteId", noteId);
        intent.putExtra("labelId", labelId);
        context.startActivity(intent);
    }

    protected abstract int getType();

    protected abstract void init();

    /**
     * Shows only hour and minute from the reminder's epoch millis, e.g. a reminder at 14:05 on any
     * day reads "14:05"; with no reminder the view is hidden.
     */
    protected void updateReminderTv() {
        if (reminder != null) {
            getView(R.id.tv_reminder).setVisibility(View.VISIBLE);
            String time = DateFormatUtils.getDateFormat(new Date(reminder.getReminderTime()), "HH:mm");
            ((TextView) getView(R.id.tv_reminder)).setText(time);
        } else {
            getView(R.id.tv_reminder).setVisibility(View.GONE);
        }
    }

    /**
     * The star follows the stored note's marked flag; with no note it shows the empty star, and
     * switchMark sets the icon itself.
     */
    protected void updateHeaderView(int color) {
        headerView.setBackgroundColor(NoteColors.titleColorId(this, color));
        ((ImageView) headerView.findViewById(R.id.iv_mark)).setImageResource(note != null && note.getMarked() ?
            R.drawable.ic_star_2 : R.drawable.ic_star_1);
    }

    @Override
    public void onScreenInit(View contentView, Bundle savedInstanceState, Bundle arguments) {
        // Must come first, since the reminder, date text and colors below read note and color set
        // by init.
        init();
        // A reminder time of 0 means the note has none, so reminder stays null.
        if (note != null && note.getReminderTime() != 0) {
            reminder = new ReminderModel(note.getReminderTime(), note.getReminderMode());
        }
        updateReminderTv();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Unregistered in onScreenDeinit; between the two calls the date text is refreshed on each
        // minute tick and each clock or time zone change.
        registerReceiver(timeTickReceiver, filter);
        // One-shot, with no period: autoSave runs once, 30000 ms = 30 s after init, if the timer
        // is not cancelled first.
        saveTimer.schedule(autoSaveTask, 30000L);

        contentLayout = getView(R.id.ly_content);
        contentLayout.setBackgroundResource(NoteColors.noteBgColorId(this, color));
        confirmButton = getView(R.id.iv_confirm);
        confirmButton.setBackgroundResource(NoteColors.btnBgColorId(this, color));

        headerView = getView(R.id.top);
        updateHeaderView(color);
        // Counts openings that came from a reminder notification.
        if (PageFlowUtils.isFrom(getIntent(), "from_notify_reminder")) {
            FlurryTracker.logEvent("reminder - notify - click");
        }
    }


    /**
     * The note's color is only set in memory here; it is stored by the next save, which writes
     * color in updateExistNote or saveNewNote. The pick is also kept as the preference
     * CURRENT_THEME_COLOR.
     */
    protected void onSaveColor(ColorChooseDialog dialog, int color) {
        contentLayout.setBackgroundResource(NoteColors.noteBgColorId(this, color));
        confirmButton.setBackgroundResource(NoteColors.btnBgColorId(this, color));
        this.color = color;
        if (this.note != null) {
            note.setColor(this.color);
        }
        updateHeaderView(color);
        dialog.dismiss();
        SharedPrefsHelper.putInt("CURRENT_THEME_COLOR", this.color);
    }


    /**
     * The note is recycled and the screen left; with no stored note only the dialog closes.
     */
    protected void onNoteDeleteConfirm(WarningDialog warningDialog) {
        warningDialog.dismiss();
        if (note != null) {
            NoteManager.getInstance().recycleNote(note);
            onBackPressed();
        }
    }

    @Override
    public void onScreenDeinit() {
        unregisterReceiver(timeTickReceiver);
        // Stops any auto-save that has not yet run; a run already in progress is not interrupted.
        saveTimer.cancel();
        try {
            // When this screen is the task's root and was opened from a reminder or clip
            // notification, MainActivity is started; otherwise the swipe catch view turned off in
            // onScreenVisible is turned back on.
            if (isTaskRoot()) {
                if (PageFlowUtils.isFrom(getIntent(), "from_notify_reminder", "from_notify_clip")) {
                    startActivity(new Intent(BaseNoteActivity.this, MainActivity.class));
                } else {
                    SwipeEvents.toggleCatchView(true);
                }
            }
        } catch (Exception e) {
            ;
        }
        // Removes the file left by shareWithHtml, off the main thread.
        ThreadUtils.run(() -> ShareUtils.deleteHtmlFile(ApplicationEx.getInstance()));
    }

    protected void onSaveLabel(LabelDialog labelDialog, Label label) {
        // With a saved note, the label is applied directly. The field follows every pick, so
        // saveNewNote and updateExistNote write the label picked last; a null label clears only the
        // field.
        if (this.note != null && label != null) {
            note.setLabel(label);
        }
        this.label = label;
        labelDialog.dismiss();
    }

    /**
     * A stored note is passed so the dialog works on it; either way the pick goes to onSaveLabel.
     */
    protected void showLabelDialog() {
        final LabelDialog labelDialog;
        if (note != null) {
            labelDialog = new LabelDialog(BaseNoteActivity.this, Collections.singletonList(note));
        } else {
            labelDialog = new LabelDialog(BaseNoteActivity.this);
        }
        labelDialog.setOnSaveLabelListener(label ->
            onSaveLabel(labelDialog, label)).show();
    }

    /**
     * Before the first save the dialog starts from the color field; after it, from the note; the
     * pick goes to onSaveColor.
     */
    protected void showColorChooseDialog() {
        ColorChooseDialog dialog;
        if (note == null) {
            dialog = new ColorChooseDialog(BaseNoteActivity.this, color);
        } else {
            dialog = new ColorChooseDialog(BaseNoteActivity.this, Collections.singletonList(note));
        }
        dialog.setItemClickListener((position, view, color) ->
            onSaveColor(dialog, color)).show();
    }

    /**
     * Confirming goes to onNoteDeleteConfirm and cancelling only dismisses.
     */
    protected void showDeleteConfirmDialog(String message) {
        WarningDialog warningDialog = new WarningDialog(BaseNoteActivity.this);
        warningDialog.setContent(message)
            .setCancel(getString(R.string.cancel_txt), view -> warningDialog.dismiss())
            .setConfirm(getString(R.string.confirm_txt), view -> onNoteDeleteConfirm(warningDialog))
            .show();
    }

    /**
     * An existing reminder is passed in for editing; saving and deleting come back to
     * onReminderSave and onReminderDelete.
     */
    protected void showReminderSettingDialog() {
        ReminderDialog dialog;
        if (reminder == null) {
            dialog = new ReminderDialog(BaseNoteActivity.this);
        } else {
            dialog = new ReminderDialog(BaseNoteActivity.this, reminder);
        }
        dialog.setOnReminderSaveListener(this::onReminderSave)
            .setOnReminderDeleteListener(this::onReminderDelete)
            .show();
    }

    protected void onReminderDelete(){
        if (note != null) {
            // The scheduled reminder is removed only if one is registered, and before
            // deleteReminder clears the time that removeReminder needs.
            if (ReminderUtils.checkReminder(BaseNoteActivity.this, note)) {
                ReminderUtils.removeReminder(BaseNoteActivity.this, note);
            }
            NoteManager.getInstance().deleteReminder(note);
        }
        // Cleared even with no stored note, so a later saveNewNote gets no reminder.
        reminder = null;
        updateReminderTv();
    }

    /**
     * With a stored note the reminder is written and scheduled at once; without one only the field
     * is set, and saveNewNote copies it and schedules it.
     */
    protected void onReminderSave(ReminderModel reminderModel) {
        reminder = reminderModel;
        updateReminderTv();
        if (note != null) {
            note.setReminderTime(reminder.getReminderTime());
            note.setReminderMode(reminder.getReminderRepeatMode());
            NoteManager.getInstance().update(note);
            ReminderUtils.addReminder(BaseNoteActivity.this, note);
        }
    }

    /**
     * Creation and modification dates share one timestamp. After insert the note is read back by
     * its new id, so this.note is the stored row and later saves take the update branch.
     */
    protected void saveNewNote(String content, String title, int type) {
        Date date = new Date();
        Note note = new Note();
        note.setContent(content);
        note.setTitle(title);
        note.setType(type);
        note.setCreateDate(date.getTime());
        note.setLastModifyDate(date.getTime());
        note.setRecycled(false);
        note.setColor(this.color);
        note.setMarked(marked);
        if (reminder != null) {
            note.setReminderTime(reminder.getReminderTime());
            note.setReminderMode(reminder.getReminderRepeatMode());
        }
        if (label != null) {
            note.setLabel(label);
        }
        long id = NoteManager.getInstance().insert(note);
        this.note = NoteManager.getInstance().queryUniqueByKey(id);
        ReminderUtils.addReminder(BaseNoteActivity.this, this.note);
        // The title is the default one when the caller swapped in the default for an empty title,
        // so this logs "no_title" for that case.
        FlurryTracker.logEvent("note - save_title", TextUtils.equals(title, getString(R.string.note_defalut_title)) ? "no_title" : "has_title");
    }

    /**
     * Keeps the creation date, type, mark and reminder as they are on the note; a null label
     * leaves the note's label unchanged. Does nothing when no note is stored.
     */
    protected void updateExistNote(String content, String title) {
        Date date = new Date();
        if (note != null) {
            note.setTitle(title);
            note.setContent(content);
            note.setLastModifyDate(date.getTime());
            if (label != null) {
                note.setLabel(label);
            }
            note.setColor(color);
            NoteManager.getInstance().update(note);
        }
    }

    @Override
    public void onScreenVisible() {
        // While this screen is the task's root the swipe catch view is turned off; onScreenDeinit
        // turns it back on.
        if (isTaskRoot()) {
            SwipeEvents.toggleCatchView(false);
        }
    }

    @Override
    public void onScreenGone() {
        try {
            // Saving on leaving is left to the subclass; errors are printed and do not stop the
            // screen change.
            if (isAutoSave()) {
                autoSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean isAutoSave();

    /**
     * Empty content saves nothing, and an empty title becomes the default title. Called from the
     * Timer thread and from onScreenGone; synchronized with insertOrUpdateNote, so a note not yet
     * saved is inserted only once.
     */
    protected synchronized void autoSave() {
        try {
            String content = getContent();
            String title = getNoteTitle();
            if (!TextUtils.isEmpty(content)) {
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.note_defalut_title);
                }
                if (note != null) {
                    updateExistNote(content, title);
                } else {
                    saveNewNote(content, title, getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same save path as autoSave, but empty content shows a hint and returns false instead of
     * passing silently, and exceptions reach the caller, which each share method catches.
     */
    protected synchronized boolean insertOrUpdateNote() {
        String content = getContent();
        String title = getNoteTitle();
        boolean result = true;
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.content_none_hint), Toast.LENGTH_SHORT);
            result = false;
        } else {
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.note_defalut_title);
            }
            if (note != null) {
                updateExistNote(content, title);
            } else {
                saveNewNote(content, title, getType());
            }
            result = true;
        }
        return result;
    }

    protected abstract String getContent();

    protected abstract String getNoteTitle();

    /**
     * Text and image share right away. HTML needs both storage permissions; without them they are
     * requested with code 39515 and onRequestPermissionsResult resumes the share, though the click
     * event is logged either way.
     */
    protected void toShare() {
        new ShareTypeDialog(this).setOnShareTypeSelectedListener((dialog, type) -> {
            if (type == ShareTypeDialog.ShareType.SHARE_TEXT) {
                shareWithText();
                FlurryTracker.logEvent("share - text -click");
            } else if (type == ShareTypeDialog.ShareType.SHARE_IMAGE) {
                shareWithImage();
                FlurryTracker.logEvent("share - image - click");
            } else if (type == ShareTypeDialog.ShareType.SHARE_HTML) {
                final String[] PERMISSIONS_STORAGE = {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
                if (!isAllowPermissions()) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        39515);
                } else {
                    shareWithHtml();
                }
                FlurryTracker.logEvent("share - html - click");
            }
            dialog.dismiss();
        }).show();
        FlurryTracker.logEvent("share - click");
    }

    /**
     * The new state is the inverse of the note's flag, or of the field before the first save; e.g.
     * a marked note becomes unmarked and shows the empty star. The note's flag is stored by a
     * later save.
     */
    protected void switchMark() {
        boolean marked = note != null ?
            !note.getMarked() : !this.marked;
        ((ImageView) headerView.findViewById(R.id.iv_mark))
            .setImageResource(marked ? R.drawable.ic_star_2 : R.drawable.ic_star_1);
        if (note != null) {
            note.setMarked(marked);
        } else {
            this.marked = marked;
        }
        FlurryTracker.logEvent("note - set_marked", marked + "");
    }

    protected void shareWithText() {
        try {
            // Saving first gives a stored, current note for the share text; empty content stops
            // the share.
            if (insertOrUpdateNote()) {
                ShareUtils.shareText(this, NoteContentParser.getShareText(this, note), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void shareWithImage() {
        try {
            if (!insertOrUpdateNote()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the image share screen with the stored note's id and the origin passed through
        // from this screen's intent.
        ShareImageActivity.start(this, note.getId(), PageOrigin.getOrigin(getIntent()));
    }

    /**
     * Set from the return value of exportSingleData and read in onFinish, so the share uses it
     * only when onFinish runs after that call has returned.
     */
    private String exportedHtmlPath;

    protected void shareWithHtml() {
        try {
            if (insertOrUpdateNote()) {
                exportedHtmlPath = NoteExportUtils.exportSingleData(this, note, "", new NoteExportUtils.ExportCallback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFinish(boolean success) {
                        // The toast shows only when the export succeeded but the file could not be
                        // shared; a failed export is silent.
                        if (success && !TextUtils.isEmpty(exportedHtmlPath) &&
                            !ShareUtils.shareFile(ApplicationEx.getInstance(), exportedHtmlPath)) {
                            ToastUtils.show(R.string.fail_to_send, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isAllowPermissions() {
        final String[] PERMISSIONS_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
        // Both write and read storage must be granted; either one missing returns false.
        return ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]) ==
            PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[1]) ==
            PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code matches the request in toShare; permissions are checked again rather than read
        // from grantResults, so a partial grant does not share.
        if (requestCode == 39515 && isAllowPermissions()) {
            shareWithHtml();
        }
    }
}
