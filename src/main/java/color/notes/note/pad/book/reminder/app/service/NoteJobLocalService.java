/*
 * A JobService that starts the local service through LocalServiceUtils each time its job fires,
 * ignoring jobs that come within 10 seconds of the last accepted one. All work is done
 * synchronously inside onStartJob.
 */
package color.notes.note.pad.book.reminder.app.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.LocalServiceUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NoteJobLocalService extends JobService {

    /**
     * Static, so the window is shared by every instance in the process; it starts at 0, so the
     * first job after a process start always runs.
     */
    private static long lastCheckTime;

    private static boolean shouldRun() {
        long now = System.currentTimeMillis();
        // For example, a job accepted at time t makes a job at t+4000 ms return false, while one
        // at t+10000 ms runs; rejected jobs do not move the window.
        if (now - lastCheckTime < 10 * 1000) {
            if (DebugConfig.enabled) {
                Log.d("job-service", "onStartJob check:false");
            }
            return false;
        }
        lastCheckTime = now;
        if (DebugConfig.enabled) {
            Log.d("job-service", "onStartJob check:true");
        }
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        if (shouldRun()) {
            if (DebugConfig.enabled) {
                Log.d("job-service", "onStartJob...");
            }

            try {
                LocalServiceUtils.startService();
                if (DebugConfig.enabled) {
                    Log.d("job-service", "JobLocalService startService!");
                }
            } catch (Exception e) {
                if (DebugConfig.enabled) {
                    Log.e("job-service", "onStartJob e:" + e.getMessage());
                }
            }
        }
        // Returning false reports that no work continues after this call, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (DebugConfig.enabled) {
            Log.d("easy-swipe", "onStopJob...");
        }
        // Returning false asks the scheduler not to retry the job after it is stopped.
        return false;
    }

}
