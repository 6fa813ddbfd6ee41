/*
 * An Android IntentService whose worker thread is named AlarmService; each intent queued to it is
 * passed to onHandleIntent, which takes no action on it.
 */
package color.notes.note.pad.book.reminder.app.service;

import android.app.IntentService;
import android.content.Intent;

public class AlarmSetterService extends IntentService {

    public AlarmSetterService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
