/*
 * Handles a fired reminder alarm: it looks up the note whose id the intent carries, schedules its
 * reminder again or clears it, then shows a notification for that note.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.ReminderUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The fallback is -1 when the extra is absent; if no note has the given id, the lookup
        // returns null and the method returns without doing anything.
        long id = intent.getLongExtra(ReminderUtils.noteIdExtra, -1);
        Note note = NoteManager.getInstance().queryUniqueByKey(id);
        // Notes in the recycle bin get neither a reschedule nor a notification.
        if (note == null || note.getRecycled()) {
            return;
        }
        try {
            // A nonzero mode goes back to ReminderUtils to be scheduled again; mode 0 calls
            // deleteReminder, which saves the note with mode and time both set to 0.
            if (note.getReminderMode() != 0) {
                ReminderUtils.addReminder(context, note);
            } else {
                NoteManager.getInstance().deleteReminder(note);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a separate try, so a failure while scheduling still lets the notification show.
        try {
            //先做下防护
            NotificationUtils.showNoteReminderNotify(context, note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
