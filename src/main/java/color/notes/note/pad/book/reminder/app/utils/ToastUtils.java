/*
 * Shows toasts on the application context and keeps at most one of its own toasts on screen by
 * cancelling the previous one before each new one.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

/**
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * The last toast shown, shared by both overloads so that either one cancels the other's.
     */
    private static Toast currentToast;

    /**
     * 显示Toast
     */
    public static void show(String message, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        // With no application instance the old toast is still cancelled but nothing new is shown,
        // and currentToast keeps the cancelled one.
        if (ApplicationEx.getInstance() != null) {
            currentToast = Toast.makeText(ApplicationEx.getInstance(), message, duration);
            currentToast.show();
        }
    }

    /**
     * 显示Toast
     */
    public static void show(int messageRes, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        if (ApplicationEx.getInstance() != null) {
            currentToast = Toast.makeText(ApplicationEx.getInstance(),
                ApplicationEx.getInstance().getString(messageRes), duration);
            currentToast.show();
        }
    }

}
