/*
 * Runs work either on one static pool of two daemon background threads shared by the whole app, or
 * on the main thread through a single Handler bound to the main looper. A third background task
 * waits until one of the two threads is free. The delayed variants take their delay in
 * milliseconds.
 */
package color.notes.note.pad.book.reminder.app.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a shared background pool or on the main thread, now or after a delay in ms.
 */
public class ThreadUtils {
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "note-worker");
        // Daemon threads do not keep the process's virtual machine alive at exit.
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void schedule(long delayMs, Runnable runnable) {
        executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns. From any other
        // thread it is queued, so its timing relative to the caller depends on which thread calls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable never runs inside the caller.
     */
    public static void scheduleTaskOnUiThread(long delayMs, Runnable runnable) {
        uiHandler.postDelayed(runnable, delayMs);
    }
}
