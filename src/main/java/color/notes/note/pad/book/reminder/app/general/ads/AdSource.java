/*
 * Holds ad location names, the ad network types, and each location's ordered list of ad networks
 * from SdkConfigClient. getPriorityList drops Facebook entries when FacebookAdSupport reports no
 * support, matching names through isAdType. When Facebook is supported the server list is passed
 * through unchanged. Otherwise a new list is built, which is never null.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.content.Context;

import color.notes.note.pad.book.reminder.app.utils.StringUtils;

import com.common.sdk.config.SdkConfigClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  get ad source from Server, by location
 */
public class AdSource {

    public static final String AD_LOCATION_SPLASH = "SPLASH_PAGE";
    public static final String AD_LOCATION_EASY_SWIPE= "EASY_SWIPE";
    public static final String AD_LOCATION_MAIN_PAGE = "MAIN_PAGE";
    public static final String AD_LOCATION_LOCK_SCREEN = "LOCK_SCREEN";
    public static final String AD_LOCATION_CALL_NOTE= "CALL_NOTE";
    public static final String AD_LOCATION_PIN_CODE = "PIN_CODE";
    public static final String AD_LOCATION_FLEX_FLOW = "FLEX";
    public static final String AD_LOCATION_FLEX_FLOW_BANNER = "FLEX_BANNER";
    public static final String AD_LOCATION_FLEX_FLOW_INST = "FLEX_INST";
    public static final String AD_LOCATION_MORE_WALLPAPER = "MORE_WALLPAPER";
    public static final String AD_LOCATION_EXIT_DIALOG_V2 = "EXIT_DIALOG_V2";
    public static final String AD_LOCATION_EXIT_DIALOG = "EXIT_DIALOG";
    public static final String AD_LOCATION_ABOUT_PAGE = "ABOUT_PAGE";
    public static final String AD_LOCATION_TODO = "TODO";
    public static final String AD_LOCATION_TEXT_SCANNER = "TEXT_SCANNER";
    public static final String AD_LOCATION_OCR_PROCESS = "OCR_PROCESS";
    public static final String AD_LOCATION_PAINT_PAGE = "PAINT_PAGE";
    public static final String AD_LOCATION_SLIDE_MAIN = "SLIDE_MAIN";
    public static final String AD_LOCATION_ORIGIN_SLIDE = "origin";
    public static final String AD_LOCATION_MOPUB_MAIN_BANNER_WEATHER= "MAIN_PAGE_BANNER_WEA";
    public static final String AD_LOCATION_FLEX_ALL = "FLEX_ALL";
    public static final String AD_LOCATION_FLEX_INPEC_INST = "FLEX_INPEC_INST";
    public static final String AD_LOCATION_CALL_NOTE_INPEC = "CALL_NOTE_INPEC";
    public static final String AD_LOCATION_LOCK_SCREEN_INPEC = "LOCK_SCREEN_INPEC";
    public static final String AD_LOCATION_EASY_SWIPE_INPEC = "EASY_SWIPE_INPEC";


    /**
     * typeName is the text compared against the network names in the server priority list.
     */
    public static enum AdType {
        Facebook("facebook"),
        Admob("admob"),
        AdmobInst("admobInst"),
        AdmobBanner("admobBanner"),
        Mopub("mopub");

        public String typeName;

        AdType(String typeName) {
            this.typeName = typeName;
        }
    }

    public static boolean isAdType(AdType type, String en) {
        // The comparison ignores case, so a server entry "Facebook" or "FACEBOOK" matches
        // AdType.Facebook.
        return StringUtils.equalsIgnoreCase(type.typeName, en);
    }

    private static AdSource instance;
    private AdSource() {}

    public static AdSource getInstance() {
        // The class lock is taken on every call, not only during first creation.
        synchronized (AdSource.class) {
            if (null == instance) {
                instance = new AdSource();
            }
        }
        return instance;
    }

    /**
     * the returned list maybe null !!!
     */
    public List<String> getPriorityList(Context context, String location) {
        SdkConfigClient client = SdkConfigClient.getInstance(context);
        List<String> fromServer = client.getPriorityList(location);

        List<String> list = new ArrayList<>();
        // Example: server ["facebook", "admob", "Mopub"] with Facebook unsupported gives ["admob",
        // "Mopub"], and a null server list gives an empty list.
        if (!FacebookAdSupport.supportFacebookAd(context)) {
            if (null != fromServer) {
                for (int i = 0; i < fromServer.size(); ++i) {
                    if (!isAdType(AdType.Facebook, fromServer.get(i))) {
                        list.add(fromServer.get(i));
                    }
                }
            }
            return list;
        } else {
            // Only this branch can hand a null list to the caller, when the server has none for
            // the location.
            return fromServer;
        }
    }
}
