/*
 * Shows toasts so that each new one cancels the previous. The last shown toast is kept in one
 * static field that both overloads share.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

public class ToastUtil {
    private static Toast currentToast;

    public static void show(String message, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        // Without an application instance nothing is shown, even though the previous toast has
        // already been cancelled.
        if (ApplicationEx.getInstance() != null) {
            currentToast = Toast.makeText(ApplicationEx.getInstance(), message, duration);
            currentToast.show();
        }
    }

    public static void show(Context context, String message, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        if (context != null) {
            currentToast = Toast.makeText(context, message, duration);
            currentToast.show();
        } else {
            // A null context falls back to the application context.
            show(message, duration);
        }
    }
}
