/*
 * For any broadcast it receives, asks ReminderUtils to reset all reminders on a new thread, so
 * that work runs off the main thread that calls onReceive.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import color.notes.note.pad.book.reminder.app.utils.ReminderUtils;

public class AlarmSetter extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, Intent intent) {
        new Thread(() -> ReminderUtils.resetAllReminder(context)).start();
    }
}
