/*
 * Wraps the Flurry analytics agent in static helpers that log plain events, events with parameters
 * and timed page events. init builds the agent, and its listener sets sessionStarted when Flurry
 * reports a session. onPageStart and onPageStop do nothing until then, while the other helpers
 * only check enabled. Timed events are started and ended by name, so each start and end pair
 * builds its name the same way from the activity's page name. Debug lines go to AppLogger only
 * when logEnabled is set.
 */
package color.notes.note.pad.book.reminder.app.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.ActivityUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.AppLogger;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker {
    /**
     * Gates every logging helper; nothing in this class changes it.
     */
    private static boolean enabled = true;
    /**
     * Set only by the session listener registered in init; once true, it also stops init from
     * building the agent again.
     */
    private static boolean sessionStarted = false;
    private static boolean logEnabled = false;

    public static void init(Context context) {
        if (!sessionStarted) {
            // configure Flurry
            new FlurryAgent.Builder()
                    .withLogEnabled(logEnabled)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            sessionStarted = true;
                            if (logEnabled)
                                AppLogger.d("flurry-log", "onSessionStarted");
                        }
                    })
                    .build(context, "YOUR_FLURRY_API_KEY");
        }

    }

    public static void logEvent(String eventId) {
        if (enabled) {
            FlurryAgent.logEvent(eventId);
            if (logEnabled)
                AppLogger.d("flurry-log", "" + eventId);
        }

    }

    public static void logEvent(String event, Map<String, String> params) {
        if (enabled) {
            FlurryAgent.logEvent(event, params);
            if (logEnabled)
                AppLogger.d("flurry-log", event + " - " + params.values().toString());

        }

    }

    public static void logEvent(String event, String value) {
        if (enabled) {
            // The single value is sent under the fixed parameter name key, and the empty-string
            // concatenation turns a null value into the text null.
            Map<String, String> params = new HashMap<>();
            params.put("key", "" + value);
            FlurryAgent.logEvent(event, params);

            if (logEnabled)
                AppLogger.d("flurry-log", event + " - " + params.values().toString());
        }
    }

    public static void logEventWithSession(String eventId) {
        if (enabled) {
            // Opens a session on the application context for just this event and ends it right
            // after, so the call needs no activity.
            FlurryAgent.onStartSession(ApplicationEx.getInstance());
            FlurryTracker.logEvent(eventId);
            FlurryAgent.onEndSession(ApplicationEx.getInstance());
        }
    }

    public static void logEventWithSession(String event, String value) {
        if (enabled) {
            FlurryAgent.onStartSession(ApplicationEx.getInstance());
            FlurryTracker.logEvent(event, value);
            FlurryAgent.onEndSession(ApplicationEx.getInstance());
        }
    }

    private static String buildPageDurationName(Activity act) {
        return "page_duration - " + ActivityUtils.getPageName(act);
    }

    private static String buildPageElapseName(Activity act) {
        return "page_elapse - " + ActivityUtils.getPageName(act);
    }

    public static void logPageDurationEvent(Activity act) {
        if (act == null) return;
        String name = buildPageDurationName(act);
        if (enabled && !TextUtils.isEmpty(name)) {
            // Passing true starts a timed event whose duration runs until endPageDurationEvent
            // ends the event with the same page_duration name for this activity.
            FlurryEventRecordStatus statusRes = FlurryAgent.logEvent(name, true);
            if (logEnabled)
                AppLogger.d("flurry-log", "trace page time:[" + statusRes.toString() + "] " + name);
        }
    }

    public static void endPageDurationEvent(Activity act) {
        if (act == null) return;
        String name = buildPageDurationName(act);
        if (enabled && !TextUtils.isEmpty(name)) {
            // Ends the timer started by logPageDurationEvent; the name must match exactly, which
            // is why both build it through buildPageDurationName.
            FlurryAgent.endTimedEvent(name);
            if (logEnabled)
                AppLogger.d("flurry-log", "end page trace: " + name);
        }
    }

    public static void onPageStart(Activity act) {
        // Unlike the page_duration pair, this pair is skipped before the first Flurry session has
        // started, so a page opened earlier is not timed.
        if (!sessionStarted || act == null) return;
        String name = buildPageElapseName(act);
        if (enabled && !TextUtils.isEmpty(name)) {
            FlurryEventRecordStatus statusRes = FlurryAgent.logEvent(name, true);
            if (logEnabled)
                AppLogger.d("flurry-log", "onPageStart :[" + statusRes.toString() + "] " + name);
        }
    }

    public static void onPageStop(Activity act) {
        if (!sessionStarted || act == null) return;
        String pageName = buildPageElapseName(act);
        if (enabled && !TextUtils.isEmpty(pageName)) {
            // Ends the page_elapse timer begun in onPageStart for the same activity's page name.
            FlurryAgent.endTimedEvent(pageName);
            if (logEnabled)
                AppLogger.d("flurry-log", "onPageStop: " + pageName);
        }
    }

}
