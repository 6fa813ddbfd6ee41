/*
 * Returns one ad unit id for a placement by reading that placement's id list from
 * ServerConfigs.inpecId() and choosing an entry at random, so repeated calls can spread requests
 * over several ids. Every public method delegates to pick, which never returns null.
 */
package color.notes.note.pad.book.reminder.app.general.inspect;

import color.notes.note.pad.book.reminder.app.general.ServerConfigs;

import java.util.List;
import java.util.Random;

/**
 * Picks one AdMob unit id at random from the server's inpec_id list of a location; "" when the
 * list is empty.
 */
public class AdUnitIdPicker {

    /**
     * One generator shared by all placements; nextInt(n) yields a value from 0 to n-1.
     */
    private static final Random random = new Random();

    public static String admobIdFromFlex() {
        return pick(ServerConfigs.inpecId().FLEX_INPEC);
    }

    public static String admobIdForFlexFlowBanner() {
        return pick(ServerConfigs.inpecId().FLEX_INPEC_BANNER);
    }

    public static String admobIdForLockScreen() {
        return pick(ServerConfigs.inpecId().LOCK_SCREEN_INPEC);
    }

    public static String admobIdForCallNote() {
        return pick(ServerConfigs.inpecId().CALL_NOTE_INPEC);
    }

    public static String admobIdEasySwipe() {
        return pick(ServerConfigs.inpecId().EASY_SWIPE_INPEC);
    }

    /**
     * With ids ["a","b","c"], nextInt(3) gives 0, 1 or 2 with equal chance; a null entry also
     * comes back as "".
     */
    private static String pick(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        String id = ids.get(random.nextInt(ids.size()));
        return id != null ? id : "";
    }
}
