/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (com.flurry.android), which is not served
 * here. It sends nothing: events are only counted, and a started session is reported to the
 * listener given to the Builder.
 */
package com.flurry.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
    private static FlurryAgentListener listener;
    private static final Set<String> timedEvents = new HashSet<>();
    private static int sessions;

    private FlurryAgent() {
    }

    public static class Builder {
        private FlurryAgentListener listener;

        /**
         * Ignores its argument in this stub; Flurry's builder turns the SDK's log output on or
         * off.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the context and API key here; Flurry starts its SDK with them.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.listener = listener;
        }
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static synchronized FlurryEventRecordStatus logEvent(String eventId, boolean timed) {
        if (timed) {
            timedEvents.add(eventId);
        }
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static synchronized void endTimedEvent(String eventId) {
        timedEvents.remove(eventId);
    }

    public static synchronized void onStartSession(Context context) {
        if (sessions++ == 0 && listener != null) {
            listener.onSessionStarted();
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }
}
