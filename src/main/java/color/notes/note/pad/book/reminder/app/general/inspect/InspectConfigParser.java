/*
 * Keeps the per-location inspect settings that Gson parses from a JSON object, behind a lazily
 * created process-wide instance. parseConfig swaps in a whole new map, and getParam reads
 * whichever map is current, falling back to a default InspectParam.
 */
package color.notes.note.pad.book.reminder.app.general.inspect;

import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the server's inspect_cfg: {location: {"enable": bool, "delay": hours}}.
 */
public class InspectConfigParser {

    /**
     * Created on the first call of instance(); that method is synchronized so two threads cannot
     * each create one.
     */
    private static InspectConfigParser instance;

    private Map<String, InspectParam> params = new HashMap<>();

    public static synchronized InspectConfigParser instance() {
        if (instance == null) {
            instance = new InspectConfigParser();
        }
        return instance;
    }

    /**
     * Replaces every location; text that does not parse leaves none.
     */
    public void parseConfig(String json) {
        // A null result or a parse exception both end as an empty map below, so every later
        // getParam sees each location as off.
        Map<String, InspectParam> parsed = null;
        try {
            parsed = new Gson().fromJson(json, new TypeToken<Map<String, InspectParam>>() {
            }.getType());
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                Log.v("inspect", "parseConfig: " + e);
            }
        }
        // The map is replaced as a whole rather than merged, so locations missing from the new
        // text lose their old settings.
        params = parsed != null ? parsed : new HashMap<String, InspectParam>();
    }

    /**
     * Never null: a location without settings is off, with no delay.
     */
    public InspectParam getParam(String location) {
        InspectParam param = params.get(location);
        // The fallback is a fresh object on each call, so a caller that changes it alters nothing
        // stored here.
        return param != null ? param : new InspectParam();
    }
}
