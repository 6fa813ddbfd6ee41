/*
 * Turns screen broadcasts into EventBus events: screen on, screen off and user present each post a
 * new event object to the default bus. Any other action, including the vendor cover actions in the
 * registrar's filter, posts nothing.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import color.notes.note.pad.book.reminder.app.model.event.ScreenOffEvent;
import color.notes.note.pad.book.reminder.app.model.event.ScreenOnEvent;
import color.notes.note.pad.book.reminder.app.model.event.UserPresentEvent;

import org.greenrobot.eventbus.EventBus;

public class ScreenStatusChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant copes with an intent that has no action.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 开屏
            EventBus.getDefault().post(new ScreenOnEvent());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 锁屏
            EventBus.getDefault().post(new ScreenOffEvent());
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            EventBus.getDefault().post(new UserPresentEvent());
        }
    }
}
