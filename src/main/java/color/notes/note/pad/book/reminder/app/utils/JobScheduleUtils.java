/*
 * Schedules a persisted periodic job that runs NoteJobLocalService, and only from API 26 up. Below
 * that the method does nothing, and callers start the service another way. Any failure while
 * getting the scheduler or scheduling is caught and is logged only when debug logging is on.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.service.NoteJobLocalService;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class JobScheduleUtils {
    private static final String JOB_SCHEDULE = "job-schedule";

    public static void startScheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The fixed id 12321 means a repeat call replaces the job already scheduled under
                // that id instead of adding a second one. The period is 15 * 60 * 1000 = 900000
                // ms, fifteen minutes. A persisted job needs the boot-completed permission, and
                // scheduling throws without it, which lands in the catch below.
                JobInfo jobInfo = new JobInfo.Builder(12321, new ComponentName(context.getPackageName(), NoteJobLocalService.class.getName()))
                        .setPeriodic(15 * 60 * 1000L)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build();
                jobScheduler.schedule(jobInfo);
                if (DebugConfig.enabled) {
                    Log.d(JOB_SCHEDULE, "JobServiceUtil startScheduleJob!");
                }
            } catch (Exception e) {
                if (DebugConfig.enabled) {
                    Log.d(JOB_SCHEDULE, "JobServiceUtil startScheduleJob fail");
                    Log.e(JOB_SCHEDULE, e.getMessage());
                }
            }
        }
    }

}
