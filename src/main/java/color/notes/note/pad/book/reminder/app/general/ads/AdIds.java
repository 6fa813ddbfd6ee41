/*
 * Default ad unit ids per placement location, kept in static lookup tables, one per network or ad
 * format. Each getter checks its table first and returns an empty string when the location has no
 * entry. The AdMob getters can also fall back to AdUnitIdPicker for a few named locations. A null
 * location is never a key here, so it also yields an empty string.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.general.inspect.AdUnitIdPicker;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: default admob/facebook ad ids by location
 *
 * each location has it's own ad ids
 */
public class AdIds {

    /**
     * Only the splash location has a Facebook id, so defaultFacebookId returns an empty string for
     * every other location.
     */
    private static Map<String, String> facebookIds = new HashMap<String, String>() {{
        put(AdSource.AD_LOCATION_SPLASH, "YOUR_FACEBOOK_PLACEMENT_ID");
    }};

    /**
     * Several locations share one unit id. For example, CALL_NOTE and PIN_CODE both map to the
     * same value, so both are served from that unit.
     */
    private static Map<String, String> admobIds = new HashMap<String, String>() {{
        put(AdSource.AD_LOCATION_MAIN_PAGE, "YOUR_ADMOB_UNIT_ID_1");
        put(AdSource.AD_LOCATION_EASY_SWIPE, "YOUR_ADMOB_UNIT_ID_1");
        put(AdSource.AD_LOCATION_LOCK_SCREEN, "YOUR_ADMOB_UNIT_ID_2");
        put(AdSource.AD_LOCATION_SPLASH, "YOUR_ADMOB_UNIT_ID_3");

        put(AdSource.AD_LOCATION_CALL_NOTE, "YOUR_ADMOB_UNIT_ID_4");
        put(AdSource.AD_LOCATION_PIN_CODE, "YOUR_ADMOB_UNIT_ID_4");

        put(AdSource.AD_LOCATION_TEXT_SCANNER, "YOUR_ADMOB_UNIT_ID_5");
        put(AdSource.AD_LOCATION_OCR_PROCESS, "YOUR_ADMOB_UNIT_ID_5");

        put(AdSource.AD_LOCATION_FLEX_ALL, "YOUR_ADMOB_UNIT_ID_4");
        put(AdSource.AD_LOCATION_EXIT_DIALOG, "YOUR_ADMOB_UNIT_ID_5");
    }};

    private static Map<String, String> admobBannerIds = new HashMap<String, String>() {{

    }};

    private static Map<String, String> admobInstIds = new HashMap<String, String>() {{
        put(AdSource.AD_LOCATION_FLEX_INPEC_INST, "YOUR_ADMOB_UNIT_ID_6");
        put(AdSource.AD_LOCATION_SPLASH, "YOUR_ADMOB_UNIT_ID_7");
        put(AdSource.AD_LOCATION_CALL_NOTE, "YOUR_ADMOB_UNIT_ID_8");
        put(AdSource.AD_LOCATION_LOCK_SCREEN, "YOUR_ADMOB_UNIT_ID_9");
    }};

    private static Map<String, String> admobBaseIds = new HashMap<String, String>() {{

    }};

    private static Map<String, String> admobBannerBaseIds = new HashMap<String, String>() {{
    }};

    /**
     * An explicit map entry wins first. Next, FLEX_INPEC and the *_INPEC locations resolve through
     * AdUnitIdPicker. Any other location gives "", which MixAdLoader treats as no id and skips.
     */
    public static String defaultAdmobId(String location) {
        // Map lookup comes before the picker branches. An entry added to admobIds for an *_INPEC
        // location would therefore shadow its picker method. For example, "SPLASH_PAGE" is found
        // in the map, while "LOCK_SCREEN_INPEC" misses it and goes to admobIdForLockScreen().
        return admobIds.containsKey(location) ? admobIds.get(location) :
                TextUtils.equals("FLEX_INPEC", location) ? AdUnitIdPicker.admobIdFromFlex() :
                        TextUtils.equals(AdSource.AD_LOCATION_LOCK_SCREEN_INPEC, location) ? AdUnitIdPicker.admobIdForLockScreen() :
                                TextUtils.equals(AdSource.AD_LOCATION_CALL_NOTE_INPEC, location) ? AdUnitIdPicker.admobIdForCallNote() :
                                        TextUtils.equals(AdSource.AD_LOCATION_EASY_SWIPE_INPEC, location) ? AdUnitIdPicker.admobIdEasySwipe() :
                                                "";
    }

    public static String defaultAdmobBannerId(String location) {
        // admobBannerIds is checked first; a miss gives the picker's flex banner id only for the
        // literal "FLEX_INPEC", and an empty string otherwise.
        return admobBannerIds.containsKey(location) ? admobBannerIds.get(location) :
                TextUtils.equals("FLEX_INPEC", location) ? AdUnitIdPicker.admobIdForFlexFlowBanner() : "";
    }

    public static String getAdmobBannerBaseId(String location) {
        // Returns the mapped id, or an empty string when the location has no entry.
        return admobBannerBaseIds.containsKey(location) ? admobBannerBaseIds.get(location) : "";
    }

    public static String getAdmobBaseId(String location) {
        return admobBaseIds.containsKey(location) ? admobBaseIds.get(location) : "";
    }

    public static String defaultFacebookId(String location) {
        return facebookIds.containsKey(location) ? facebookIds.get(location) : "";
    }
}
