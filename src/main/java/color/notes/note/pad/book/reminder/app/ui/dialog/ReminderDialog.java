/*
 * Edits a reminder's date, time and repeat mode through three spinners backed by a ReminderModel.
 * The model is either the one given or a new one at the current time. Preset spinner entries write
 * straight into the model. The last entry of the date or time spinner opens a DatePickerDialog or
 * TimePickerDialog, and their callbacks, implemented here, write the chosen values and overwrite
 * the spinner's visible text. Save hands the model to the save listener only if ReminderUtils
 * accepts it. Delete is shown only for an existing reminder and calls the delete listener. Both
 * Save and Delete close the dialog.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.ReminderModel;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.ReminderUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderDialog extends Dialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private ReminderModel reminder;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * Hours of day for the preset time entries, indexed by spinner position: entry i sets
     * timeHours[i]:00, so position 2 gives 18:00. It must hold at least as many values as
     * time_spinner_array_detail.
     */
    private final int[] timeHours = new int[]{
            8, 14, 18, 20
    };

    AppCompatSpinner dateSpinner;
    AppCompatSpinner timeSpinner;
    AppCompatSpinner repeatModeSpinner;
    OnReminderSaveListener onReminderSaveListener;

    public ReminderDialog setOnReminderSaveListener(OnReminderSaveListener onReminderSaveListener) {
        this.onReminderSaveListener = onReminderSaveListener;
        return this;
    }

    OnReminderDeleteListener onReminderDeleteListener;

    public ReminderDialog setOnReminderDeleteListener(OnReminderDeleteListener onReminderDeleteListener) {
        this.onReminderDeleteListener = onReminderDeleteListener;
        return this;
    }

    public ReminderDialog(Context context) {
        this(context, (ReminderModel) null);
    }

    public ReminderDialog(Context context, boolean isGoogleMode) {
        this(context, (ReminderModel) null, isGoogleMode);
    }

    public ReminderDialog(Context context, ReminderModel reminder) {
        this(context, reminder, false);
    }

    public ReminderDialog(Context context, ReminderModel reminder, boolean isGoogleMode) {
        super(context, R.style.reminder_dialog);

        // init runs before the model is assigned. The picker dialogs it builds start at today, and
        // refreshViews at the end moves them to the reminder's values.
        init(context, R.style.reminder_dialog, isGoogleMode);

        this.reminder = reminder;
        if (this.reminder == null) {
            // A new reminder starts at the current time, and since there is nothing to delete, the
            // delete button is hidden.
            this.reminder = new ReminderModel(Calendar.getInstance().getTimeInMillis(), 0);
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
            // The delete listener runs before dismiss, and the dialog closes even when no listener
            // is set.
            findViewById(R.id.tv_delete).setOnClickListener(v -> {
                if(onReminderDeleteListener != null) {
                    onReminderDeleteListener.onReminderDeleteListener();
                }
                dismiss();
            });
        }

        refreshViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Syncs the pickers and spinners with the model. The spinner texts are set inside post because
     * the selected view exists only after the spinner's first layout. The text shows the
     * reminder's own date and time in place of the entry label, for example 25/12/24 and 08:30.
     */
    private void refreshViews() {
        datePickerDialog.updateDate(reminder.getReminderYear(), reminder.getReminderMonthOfYear(), reminder.getReminderDayOfMonth());
        timePickerDialog.updateTime(reminder.getReminderHourOfDay(), reminder.getReminderMinuteOfHour());
        // The repeat mode value is used directly as the spinner position, so the stored values
        // must line up with the repeat spinner's entries.
        repeatModeSpinner.setSelection(reminder.getReminderRepeatMode());

        dateSpinner.post(() -> ((TextView) dateSpinner.getSelectedView()).setText(DateFormatUtils.getDateFormat(reminder.getReminderDate(), "dd/MM/yy")));
        timeSpinner.post(() -> {
            ((TextView) timeSpinner.getSelectedView().findViewById(R.id.text_view_spinner_1)).setText(DateFormatUtils.getDateFormat(reminder.getReminderDate(), "HH:mm"));
            ((TextView) timeSpinner.getSelectedView().findViewById(R.id.text_view_spinner_2)).setText("");
        });
    }

    protected void init(final Context context, int themeResId, boolean isGoogleMode) {
        setContentView(R.layout.dialog_reminder_setting);

        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The model is validated as edited. On failure a toast is shown and the dialog stays open.
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            if (!ReminderUtils.isValid(reminder)) {
                ToastUtils.show(R.string.toast_reminder, Toast.LENGTH_SHORT);
            } else {
                if (onReminderSaveListener != null) {
                    onReminderSaveListener.onReminderSaveListener(reminder);
                }
                dismiss();

                FlurryTracker.logEvent("note - add_reminder");
            }
        });

        // The spinners are set up before the pickers exist. This works because their listeners
        // reach datePickerDialog and timePickerDialog only on a later user selection, after the
        // tag has skipped the first callback.
        setupDateSpinner(context);
        setupTimeSpinner(context);
        setupRepeatModeSpinner(context);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(context, 0, this, year, month, day);

        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        // The final true selects a 24-hour picker.
        timePickerDialog = new TimePickerDialog(context, 0, this, hour, minute, true);
    }

    /**
     * The dialog is shown first, so with showDate true the date picker opens on top of it at once.
     */
    public void show(boolean showDate) {
        super.show();
        if (showDate) datePickerDialog.show();
    }

    private void setupDateSpinner(final Context context) {
        final String[] dateSpinName = context.getResources().getStringArray(R.array.date_spinner_array);
        dateSpinner = findViewById(R.id.spinner_date);
        // The tag skips the selection callback fired on first layout
        dateSpinner.setTag(true);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if ((boolean) dateSpinner.getTag()) {
                    dateSpinner.setTag(false);
                } else {
                    // Position 0 means today and 1 means tomorrow. calendar.add rolls the month
                    // and year, so 31 Dec gives 1 Jan of the next year. The last position opens
                    // the date picker, and any other position changes nothing.
                    if (i == 0) {
                        Calendar calendar = Calendar.getInstance();
                        reminder.setReminderYear(calendar.get(Calendar.YEAR));
                        reminder.setReminderMonthOfYear(calendar.get(Calendar.MONTH));
                        reminder.setReminderDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
                        ((TextView) view).setText(DateFormatUtils.getCurrentDateFormat("dd/MM/yy"));
                    } else if (i == 1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        reminder.setReminderYear(calendar.get(Calendar.YEAR));
                        reminder.setReminderMonthOfYear(calendar.get(Calendar.MONTH));
                        reminder.setReminderDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
                        ((TextView) view).setText(DateFormatUtils.getDateFormat(calendar.getTime(), "dd/MM/yy"));
                    } else if (i == dateSpinName.length - 1) {
                        datePickerDialog.show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupTimeSpinner(Context context) {
        // Each time entry has a name and a detail line, and names beyond the detail array get a
        // blank detail. The name at the position equal to the detail count opens the time picker.
        String[] timeSpinName = context.getResources().getStringArray(R.array.time_spinner_array);
        final String[] timeSpinDetail = context.getResources().getStringArray(R.array.time_spinner_array_detail);

        List<Map<String, String>> timeRows = new ArrayList<>();
        for (int i = 0; i < timeSpinName.length; i++) {
            Map<String, String> rowData = new HashMap<>();
            rowData.put("time", timeSpinName[i]);

            if (i < timeSpinDetail.length) {
                rowData.put("timeDetail", timeSpinDetail[i]);
            } else {
                rowData.put("timeDetail", " ");
            }

            timeRows.add(rowData);
        }

        timeSpinner = findViewById(R.id.spinner_time);
        SimpleAdapter timeAdapter = new SimpleAdapter(context, timeRows, R.layout.spinner_list_item_2, new String[]{
                "time", "timeDetail"
        }, new int[]{
                R.id.text_view_spinner_1, R.id.text_view_spinner_2
        });
        timeSpinner.setAdapter(timeAdapter);
        // Same first-callback skip as the date spinner.
        timeSpinner.setTag(true);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if ((boolean) timeSpinner.getTag()) {
                    timeSpinner.setTag(false);
                } else {
                    // For example, with four detail entries, positions 0 to 3 set 8:00, 14:00,
                    // 18:00 or 20:00, and position 4 opens the picker. The visible text switches
                    // to the detail string and the second line is cleared.
                    if (i < timeSpinDetail.length) {
                        reminder.setReminderHourOfDay(timeHours[i]);
                        reminder.setReminderMinuteOfHour(0);
                        ((TextView) view.findViewById(R.id.text_view_spinner_1)).setText(timeSpinDetail[i]);
                        ((TextView) view.findViewById(R.id.text_view_spinner_2)).setText("");
                    } else if (i == timeSpinDetail.length) {
                        timePickerDialog.show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupRepeatModeSpinner(Context context) {
        repeatModeSpinner = findViewById(R.id.spinner_repeat_mode);
        // Same first-callback skip as the other spinners, after which the chosen position itself
        // is stored as the repeat mode.
        repeatModeSpinner.setTag(true);
        repeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if ((boolean) repeatModeSpinner.getTag()) {
                    repeatModeSpinner.setTag(false);
                } else {
                    reminder.setReminderRepeatMode(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        ((TextView) dateSpinner.getSelectedView()).setText(DateFormatUtils.getDateFormat(calendar.getTime(), "dd/MM/yy"));

        reminder.setReminderYear(year);
        reminder.setReminderMonthOfYear(month);
        reminder.setReminderDayOfMonth(dayOfMonth);

        findViewById(R.id.ly_root).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        ((TextView) timeSpinner.getSelectedView().findViewById(R.id.text_view_spinner_1)).setText(DateFormatUtils.getDateFormat(calendar.getTime(), "HH:mm"));
        ((TextView) timeSpinner.getSelectedView().findViewById(R.id.text_view_spinner_2)).setText("");

        reminder.setReminderHourOfDay(hourOfDay);
        reminder.setReminderMinuteOfHour(minute);
    }

    /**
     * Receives the edited model when Save passes validation.
     */
    public interface OnReminderSaveListener {
        void onReminderSaveListener(ReminderModel reminder);
    }

    /**
     * Called from Delete before the dialog closes.
     */
    public interface OnReminderDeleteListener {
        void onReminderDeleteListener();
    }
}
