/*
 * Records each ad unit's latest click time in milliseconds, in one process-wide map guarded by the
 * class lock.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the time of the last click on each ad unit.
 */
public class AdClickTracker {

    private static final Map<String, Long> clickTimes = new HashMap<>();

    public static synchronized void markAdClicked(String unitId) {
        // A repeat click on the same unit id replaces the earlier time rather than adding an
        // entry.
        clickTimes.put(unitId, System.currentTimeMillis());
    }
}
