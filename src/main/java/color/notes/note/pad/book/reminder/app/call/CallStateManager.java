/*
 * Follows phone calls along two paths. A CallReceiver handles outgoing-call and phone-state
 * broadcasts, and a PhoneStateListener is attached to TelephonyManager by that receiver and
 * detaches itself on idle or offhook. The receiver tracks outgoing calls with its own state,
 * number and start time, and reports their end on an idle broadcast. The listener works out
 * answered and missed incoming calls from the order of states it sees. Reports go to
 * CallNoteLauncher only while the phone-call setting is on, and events arrive only between
 * registerCallReceiver and unregisterCallReceiver.
 */
package color.notes.note.pad.book.reminder.app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallStateManager {
    public static boolean isInCall = false;
    /**
     * Outgoing-call state, used only by the receiver: OFFHOOK from the outgoing-call broadcast
     * until the next idle broadcast.
     */
    private int state = TelephonyManager.CALL_STATE_IDLE;
    private String phoneNumber = "";
    /**
     * Held weakly and used only for the settings lookup.
     */
    private WeakReference<Context> contextRef;
    private CallReceiver callReceiver;
    private TelephonyManager telephonyManager;
    private long callStartTime;

    /**
     * Last state delivered to the listener, readable from anywhere.
     */
    public static int callState = TelephonyManager.CALL_STATE_IDLE;

    public CallStateManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The listener uses this same manager to detach itself, so it is assigned before the
            // listener is attached below.
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_NEW_OUTGOING_CALL)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                markCallStarted();
            } else {
                // Attached again on each phone-state broadcast, because the listener detaches
                // itself once it sees idle or offhook.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                if (TextUtils.equals(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        && TextUtils.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE), TelephonyManager.EXTRA_STATE_IDLE)) {
                    // The idle broadcast ends an outgoing call, but only if endOutgoingCall finds
                    // the OFFHOOK state that the outgoing-call broadcast set.
                    endOutgoingCall();
                }
            }
        }
    }

    /**
     * The listener's own start time, lastState (the state seen in the previous callback),
     * previousState (the state before the latest entry into OFFHOOK) and pendingNumber (the number
     * from RINGING, used when the idle callback has no number).
     */
    private long callStartMillis;
    private int lastState;
    private int previousState = TelephonyManager.CALL_STATE_IDLE;
    private String pendingNumber;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Becomes true on the first RINGING callback so that repeated RINGING callbacks keep the
        // first start time. It is reset on idle and offhook.
        private AtomicBoolean answered = new AtomicBoolean(false);

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            callState = state;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //业务流程结束，挂断
                    answered.set(false);
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    isInCall = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING: //来电，铃声响了
                    pendingNumber = incomingNumber;
                    if (!answered.get()) {
                        answered.set(true);
                        callStartMillis = System.currentTimeMillis();
                        isInCall = true;
                    } else {
                        // The early return also skips the lastState update and the idle check
                        // below.
                        return;
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK: //电话拨出，拿起听筒
                    // A repeated OFFHOOK would otherwise overwrite previousState with OFFHOOK and
                    // hide that the call came in ringing.
                    if (lastState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        previousState = lastState;
                    }
                    answered.set(false);
                    // After detaching here, the listener sees idle only once a later phone-state
                    // broadcast attaches it again.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    callStartMillis = System.currentTimeMillis();
                    isInCall = true;
                    break;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (TextUtils.isEmpty(incomingNumber)) {
                    incomingNumber = pendingNumber;
                }
                // RINGING then OFFHOOK sets previousState to RINGING and lastState to OFFHOOK, so
                // the following IDLE reports an answered call. RINGING then IDLE reports a missed
                // call. An outgoing IDLE then OFFHOOK leaves previousState at IDLE, so nothing is
                // reported here.
                if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && previousState == TelephonyManager.CALL_STATE_RINGING) {
                    notifyCallAnswered(incomingNumber, callStartMillis);
                } else if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    notifyCallMissed(incomingNumber, callStartMillis);
                }
            }

            lastState = state;
        }
    };

    /**
     * A new receiver is made on every call, and unregisterCallReceiver removes only the latest
     * one.
     */
    public void registerCallReceiver() {
        callReceiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        ApplicationEx.getInstance().registerReceiver(callReceiver, intentFilter);
    }

    public void unregisterCallReceiver() {
        ApplicationEx.getInstance().unregisterReceiver(callReceiver);
    }

    private boolean isCallNoteEnabled() {
        // The server config field pc_nt_def_on is handed to SettingToggles.isSettingOn together
        // with PHONE_CALL_KEY.
        return SettingToggles.isSettingOn(contextRef.get(), SettingKeys.PHONE_CALL_KEY, ServerConfigManager.getInstance(contextRef.get()).serverConfig().pc_nt_def_on);
    }

    private void markCallStarted() {
        state = TelephonyManager.CALL_STATE_OFFHOOK;
        // The outgoing report carries this start time, not the listener's callStartMillis.
        callStartTime = System.currentTimeMillis();
    }

    private void notifyOutgoingCallEnd() {
        if (isCallNoteEnabled()) {
            CallNoteLauncher.onOutgoingCallEnd(phoneNumber, callStartTime);
        }
    }

    private void notifyCallAnswered(String phoneNumber, long startTime) {
        if (isCallNoteEnabled()) {
            CallNoteLauncher.onIncomingCallAnswered(phoneNumber, startTime);
        }
    }

    private void notifyCallMissed(String phoneNumber, long startTime) {
        if (isCallNoteEnabled()) {
            CallNoteLauncher.onIncomingCallMissed(phoneNumber, startTime);
        }
    }


    private void endOutgoingCall() {
        // The guard and the reset to IDLE limit each outgoing call to one report, however many
        // idle broadcasts follow.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            notifyOutgoingCallEnd();
            state = TelephonyManager.CALL_STATE_IDLE;
        }
    }
}
