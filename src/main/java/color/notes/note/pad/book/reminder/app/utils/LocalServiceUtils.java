/*
 * Starts the app's background work in one of two ways, chosen by API level. From API 26 it
 * schedules the periodic job through JobScheduleUtils; below that it starts LocalService directly.
 * The no-argument form uses the application instance and starts the service through
 * ThreadUtils.runOnUiThread, while the Context form starts it on the caller's thread.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.service.LocalService;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

public class LocalServiceUtils {
    /**
     * Uses the application singleton, so it can be called without a context. On API 26+ it hands
     * off fully to JobScheduleUtils, which does its own error handling.
     */
    public static void startLocalService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduleUtils.startScheduleJob(ApplicationEx.getInstance());
        } else {
            startService();
        }

    }
    /**
     * Same choice as the no-argument form, but with the given context and the start made on the
     * calling thread. Any exception, such as a start the system refuses, is swallowed with no log.
     */
    public static void startLocalService(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduleUtils.startScheduleJob(ctx);
            } else {
                Intent service = new Intent(ctx, LocalService.class);
                ctx.startService(service);
            }
        } catch (Exception e) {

        }

    }

    public static void startService() {
        // Exceptions inside the block handed to the UI thread are caught there, so none reach the
        // caller of startService.
        ThreadUtils.runOnUiThread(() -> {
            try {
                ApplicationEx.getInstance().startService(new Intent(ApplicationEx.getInstance(), LocalService.class));
                if (DebugConfig.enabled){
                    Log.v("local-service", "startService");
                }
            } catch (Exception e) {
                if (DebugConfig.enabled){
                    Log.d("local-service", e.getMessage());
                }
            }
        });
    }

}
