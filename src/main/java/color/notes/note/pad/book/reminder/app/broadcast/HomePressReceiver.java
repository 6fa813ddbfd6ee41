/*
 * Passes the system's home-key signal, recognised by a "reason" extra of "homekey", on to one
 * optional listener.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomePressReceiver extends BroadcastReceiver {

    public String label = "";
    public String text = "";

    /**
     * Holds a single listener: setListener replaces any earlier one, and null turns forwarding
     * off.
     */
    private HomeKeyListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Calling equals on the literal handles a missing extra without a null check; any other
        // reason is ignored.
        if ("homekey".equals(reason)) {
            if (listener != null) {
                listener.onHomePressed();
            }
        }
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public interface HomeKeyListener {
        void onHomePressed();
    }
}
