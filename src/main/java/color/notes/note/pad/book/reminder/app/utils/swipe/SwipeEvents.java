/*
 * Posts on and off requests for the swipe service and its catch view through the default EventBus;
 * each subscriber registered for an event class reads that event's enabled flag.
 */
package color.notes.note.pad.book.reminder.app.utils.swipe;

import org.greenrobot.eventbus.EventBus;

public class SwipeEvents {

    public static void toggleSwipeService(boolean on) {
        // Whether delivery happens on the posting thread or another one depends on each
        // subscriber's thread mode, which is set on the subscriber side.
        EventBus.getDefault().post(new ToggleSwipeServiceEvent(on));
    }

    public static void toggleCatchView(boolean on) {
        EventBus.getDefault().post(new ToggleCatchViewEvent(on));
    }

    public static class ToggleSwipeServiceEvent {
        public boolean enabled;

        public ToggleSwipeServiceEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class ToggleCatchViewEvent {
        public boolean enabled;

        public ToggleCatchViewEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
