/*
 * Schedules, recomputes and cancels note reminder alarms. addReminder gets the next fire time from
 * the note's repeat mode through findNextReminderTime and sets a wake-up alarm that broadcasts the
 * note id to AlarmReceiver. removeReminder and checkReminder rebuild the same PendingIntent from
 * the note's create date to cancel or detect it. resetAllReminder walks every stored note,
 * re-arming live reminders and clearing expired one-shot ones.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import color.notes.note.pad.book.reminder.app.broadcast.AlarmReceiver;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.model.dao.ReminderModel;

import java.util.Calendar;
import java.util.List;

public class ReminderUtils {
    /**
     * Extra key under which the alarm broadcast carries the note id.
     */
    public static String noteIdExtra = "noteId";

    public static void addReminder(Context context, Note note) {
        // Scheduled only if the note has a time and is either still ahead or repeating; a past
        // one-shot reminder is silently skipped.
        if (note.getReminderTime() > 0 && (DateFormatUtils.isFuture(note.getReminderTime()) || note.getReminderMode() != 0)) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(noteIdExtra, note.getId());
            // FLAG_UPDATE_CURRENT reuses a pending alarm with the same request code and replaces
            // its extras, so re-adding a note reschedules it rather than duplicating it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(note), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long nextNoteTime = findNextReminderTime(note);
            // setExactAndAllowWhileIdle lets the alarm fire during Doze from M on; the plain set
            // used on the oldest releases is inexact from KitKat onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextNoteTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextNoteTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextNoteTime, pendingIntent);
            }
        }
    }

    public static void resetAllReminder(Context context) {

        try {
            List<Note> noteModelList = NoteManager.getInstance().queryAll();
            for (Note note : noteModelList) {
                // Notes without a reminder time are left alone; expired non-repeating reminders
                // are deleted from storage instead of scheduled.
                if (note.getReminderTime() != 0) {
                    if (DateFormatUtils.isFuture(note.getReminderTime()) || note.getReminderMode() != 0) {
                        addReminder(context, note);
                    } else {
                        NoteManager.getInstance().deleteReminder(note);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Find the next absolute time for repeating reminders. If it is the first time,
     * takes the start time, otherwise, takes the next one.
     */
    public static long findNextReminderTime(Note note) {

        long newTime = 0;
        // Mode 1 repeats daily, 2 weekly and 3 monthly; any other mode, including 0, returns the
        // stored time unchanged.
        switch (note.getReminderMode()) {
            case 1:
                newTime = nextDailyTime(note.getReminderTime());
                break;
            case 2:
                newTime = nextWeeklyTime(note.getReminderTime());
                break;
            case 3:
                newTime = nextMonthlyTime(note.getReminderTime());
                break;
            default:
                newTime = note.getReminderTime();
                break;
        }
        return newTime;

    }

    /**
     * Finds the next time for the daily reminder.
     */

    private static long nextDailyTime(long reminderTime) {
        Calendar now = Calendar.getInstance();
        Calendar reminder = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);
        reminder.setTimeInMillis(reminderTime);
        int dueYear = reminder.get(Calendar.YEAR);
        int dueMonth = reminder.get(Calendar.MONTH);
        int dueDay = reminder.get(Calendar.DAY_OF_MONTH);
        int dueHour = reminder.get(Calendar.HOUR_OF_DAY);
        int dueMinute = reminder.get(Calendar.MINUTE);
        // The time moves only once the due date has arrived; the result's seconds and milliseconds
        // come from the current clock because only hour and minute are set.
        if (DateFormatUtils.getThreeNumber(nowYear, nowMonth, nowDay) >= DateFormatUtils.getThreeNumber(dueYear, dueMonth, dueDay)) {
            if (DateFormatUtils.getTwoNumber(nowHour, nowMinute) >= DateFormatUtils.getTwoNumber(dueHour, dueMinute)) {
                // Trace: at 09:00 on the 5th with a due time of 08:30, taking this branch gives
                // 08:30 on the 6th; without it the result is 08:30 on the 5th.
                now.add(Calendar.DAY_OF_MONTH, 1);
            }
            now.set(Calendar.HOUR_OF_DAY, dueHour);
            now.set(Calendar.MINUTE, dueMinute);
            reminderTime = now.getTimeInMillis();
        }
        return reminderTime;
    }

    private static long nextWeeklyTime(long reminderTime) {
        Calendar now = Calendar.getInstance();
        Calendar reminder = Calendar.getInstance();
        // Weekdays are compared by number below, Sunday (1) to Saturday (7), so the week must
        // start on Sunday whatever the locale's first day.
        now.setFirstDayOfWeek(Calendar.SUNDAY);

        int nowDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);
        reminder.setTimeInMillis(reminderTime);
        int dueDayOfWeek = reminder.get(Calendar.DAY_OF_WEEK);
        int dueHour = reminder.get(Calendar.HOUR_OF_DAY);
        int dueMinute = reminder.get(Calendar.MINUTE);
        // A start date still ahead is returned unchanged. The times are compared, not year and
        // week number, because the last days of December can fall in week 1.
        if (now.getTimeInMillis() >= reminderTime) {
            if (DateFormatUtils.getThreeNumber(nowDayOfWeek, nowHour, nowMinute) >= DateFormatUtils.getThreeNumber(dueDayOfWeek, dueHour, dueMinute)) {
                // Trace: due Monday 10:00 and now Wednesday, adding a week lands on next
                // Wednesday, and setting DAY_OF_WEEK to Monday in that Sunday-started week gives
                // the Monday five days from now.
                now.add(Calendar.WEEK_OF_YEAR, 1);
            }

            now.set(Calendar.DAY_OF_WEEK, dueDayOfWeek);
            now.set(Calendar.HOUR_OF_DAY, dueHour);
            now.set(Calendar.MINUTE, dueMinute);
            reminderTime = now.getTimeInMillis();
        }
        return reminderTime;
    }

    private static long nextMonthlyTime(long reminderTime) {

        Calendar now = Calendar.getInstance();
        Calendar reminder = Calendar.getInstance();

        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);

        reminder.setTimeInMillis(reminderTime);
        int dueYear = reminder.get(Calendar.YEAR);
        int dueMonth = reminder.get(Calendar.MONTH);
        int dueDay = reminder.get(Calendar.DAY_OF_MONTH);
        int dueHour = reminder.get(Calendar.HOUR_OF_DAY);
        int dueMinute = reminder.get(Calendar.MINUTE);

        // The month moves only when the current year and month have reached the due ones; an
        // earlier start month returns the stored time.
        if (DateFormatUtils.getTwoNumber(nowYear, nowMonth) >= DateFormatUtils.getTwoNumber(dueYear, dueMonth)) {

            if (DateFormatUtils.getThreeNumber(nowDay, nowHour, nowMinute) >= DateFormatUtils.getThreeNumber(dueDay, dueHour, dueMinute)) {
                // Trace: due on the 10th at 08:00 and now the 15th, this moves to next month, and
                // the sets below give the 10th of that month at 08:00.
                now.add(Calendar.MONTH, 1);
            }

            now.set(Calendar.DAY_OF_MONTH, dueDay);
            now.set(Calendar.HOUR_OF_DAY, dueHour);
            now.set(Calendar.MINUTE, dueMinute);
            reminderTime = now.getTimeInMillis();
        }
        return reminderTime;

    }

    public static boolean checkReminder(Context context, Note note) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether
        // one for AlarmReceiver with this request code exists; extras such as the note id are not
        // part of the match.
        PendingIntent test = PendingIntent.getBroadcast(context, getRequestCode(note), intent, PendingIntent.FLAG_NO_CREATE);
        return test != null;
    }

    static int getRequestCode(Note note) {
        // intValue keeps only the low 32 bits of the create date, so two notes whose dates differ
        // by a multiple of 2^32 share a request code and one alarm slot.
        return Long.valueOf(note.getCreateDate()).intValue();
    }

    public static void removeReminder(Context context, Note note) {
        if (note.getReminderTime() > 0) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class);
            // Must use the same component and request code as addReminder for AlarmManager.cancel
            // to find the alarm; flag 0 creates the PendingIntent if none exists, and cancelling
            // it afterwards makes checkReminder report false.
            PendingIntent pi = PendingIntent.getBroadcast(context, ReminderUtils.getRequestCode(note), i, 0);
            am.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isValid(ReminderModel reminderModel) {
        // Applies the same future-or-repeating rule as addReminder to a ReminderModel; null is
        // invalid.
        return reminderModel != null && (DateFormatUtils.isFuture(reminderModel.getReminderTime()) || reminderModel.getReminderRepeatMode() != 0);
    }
}
