/*
 * Wraps one Calendar, so each getter or setter reads or changes a single field of the reminder's
 * moment while getReminderTime returns the combined instant. The repeat mode is stored apart and
 * the date setters never touch it.
 */
package color.notes.note.pad.book.reminder.app.model.dao;

import java.util.Calendar;
import java.util.Date;

/**
 * The reminder being edited: a point in time and a repeat mode (0 once, 1 daily, 2 weekly,
 * 3 monthly). Month is 0-based, as in Calendar.
 */
public class ReminderModel {

    /**
     * Calendar.getInstance uses the device's default zone and locale, so day and hour values are
     * local time.
     */
    private final Calendar calendar = Calendar.getInstance();
    private int reminderRepeatMode;

    public ReminderModel(long time, int repeatMode) {
        // Keeps the seconds and milliseconds of the given time until setReminderMinuteOfHour
        // clears them.
        calendar.setTimeInMillis(time);
        reminderRepeatMode = repeatMode;
    }

    public long getReminderTime() {
        return calendar.getTimeInMillis();
    }

    public Date getReminderDate() {
        return calendar.getTime();
    }

    public int getReminderRepeatMode() {
        return reminderRepeatMode;
    }

    public void setReminderRepeatMode(int reminderRepeatMode) {
        this.reminderRepeatMode = reminderRepeatMode;
    }

    public int getReminderYear() {
        return calendar.get(Calendar.YEAR);
    }

    public void setReminderYear(int year) {
        calendar.set(Calendar.YEAR, year);
    }

    public int getReminderMonthOfYear() {
        return calendar.get(Calendar.MONTH);
    }

    public void setReminderMonthOfYear(int month) {
        calendar.set(Calendar.MONTH, month);
    }

    public int getReminderDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setReminderDayOfMonth(int day) {
        // Calendar is lenient by default, so day 31 with month 3 (April) reads back as 1 May.
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public int getReminderHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setReminderHourOfDay(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getReminderMinuteOfHour() {
        return calendar.get(Calendar.MINUTE);
    }

    /** The reminder fires on the minute: seconds are cleared with it. */
    public void setReminderMinuteOfHour(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        // Without these, a reminder set from a time such as 10:15:42 would keep the 42 seconds
        // after its minute was set.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
