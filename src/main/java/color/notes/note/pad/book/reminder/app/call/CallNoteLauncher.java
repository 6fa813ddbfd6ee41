/*
 * Opens the call-note screen on the application context after a phone call ends, passing it only
 * the number. Answered incoming calls open it on the calling thread, missed calls post it to the
 * UI thread, and ended outgoing calls wait 3000 ms on the UI thread. The codes 1, 3 and 4 tell the
 * three events apart in the type argument.
 */
package color.notes.note.pad.book.reminder.app.call;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.ui.activity.CallNoteActivity;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

/**
 * Every entry point ignores a null or empty number. Callers pass the call start time from
 * System.currentTimeMillis(). Only the number reaches CallNoteActivity.
 */
public class CallNoteLauncher {

    /**
     * @param phoneNumber
     * @param type        发出电话或接听
     */
    public static void startCallNoteActivity(int type, String phoneNumber, long startTime) {
        CallNoteActivity.start(ApplicationEx.getInstance(), phoneNumber);
    }

    public static void onIncomingCallAnswered(String phoneNumber, long startTime) {
        if (!TextUtils.isEmpty(phoneNumber))
            startCallNoteActivity(1, phoneNumber, startTime);
    }

    /**
     * The number and time are final so the anonymous Runnable can capture them, and the launch
     * runs on the UI thread even when this is called from another thread.
     */
    public static void onIncomingCallMissed(final String phoneNumber, final long startTime) {
        if (!TextUtils.isEmpty(phoneNumber))
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startCallNoteActivity(3, phoneNumber, startTime);
                }
            });
    }

    /**
     * The 3000 ms delay means the screen opens about three seconds after the outgoing call is
     * reported as ended.
     */
    public static void onOutgoingCallEnd(final String phoneNumber, final long startTime) {
        if (!TextUtils.isEmpty(phoneNumber))
            ThreadUtils.scheduleTaskOnUiThread(3000L, new Runnable() {
                @Override
                public void run() {
                    startCallNoteActivity(4, phoneNumber, startTime);
                }
            });

    }

}
