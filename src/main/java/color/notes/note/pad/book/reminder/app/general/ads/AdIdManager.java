/*
 * Picks an ad unit id for a placement and ad type by a weighted random draw over server-supplied
 * ids, and falls back to the caller's default. One shared instance holds a three-level map:
 * location, then ad type name, then a list of id and percent entries. parseAdIdConfig fills that
 * map. getRemoteId loads it on demand from the ad_id section of the process's server config, which
 * refreshConfig turns back into JSON text with Gson before parsing. getAdId wraps the draw and
 * substitutes the default when no id is picked.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AdIdManager {
    static AdIdManager instance = null;

    /**
     * Creates the single instance lazily under the class lock, so every caller shares one configs
     * map.
     */
    public static AdIdManager getInstance() {
        synchronized (AdIdManager.class) {
            if (instance == null) {
                instance = new AdIdManager();
            }
        }
        return instance;
    }

    /**
     * Keyed by location name. Each parseAdIdConfig call empties and rebuilds it, and while it is
     * empty getRemoteId triggers a reload.
     */
    private Map<String, AdLocationConfig> configs;

    private AdIdManager() {
        configs = new HashMap<>();
    }

    private String describeConfigs() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = configs.keySet();
        for (String k : keys) {
            AdLocationConfig v = configs.get(k);
            sb.append(k).append(": ").append(v.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Expects JSON shaped as {location: {adType: {adId: percent}}}. Old entries are cleared first,
     * so an empty or unparsable string leaves no config at all.
     */
    public void parseAdIdConfig(String json) {
        if (DebugConfig.enabled) Log.v("ad-id", "AdIdParser.parseAdIdConfig()");
        configs.clear();
        // Any error ends the parse silently. Locations stored before the failure are kept, but the
        // location being read is dropped, because it is only put into configs after all its types
        // are read.
        try {
            JSONObject jo = new JSONObject(json);
            Iterator<String> joKeys = jo.keys();
            while (joKeys.hasNext()) {
                String adLoc = joKeys.next(); // location keys
                JSONObject joId = jo.getJSONObject(adLoc);
                AdLocationConfig alConfig = new AdLocationConfig();
                Iterator<String> joIdKeys = joId.keys();
                while (joIdKeys.hasNext()) {
                    String adType = joIdKeys.next(); // ad type keys
                    JSONObject joList = joId.getJSONObject(adType);
                    AdTypeConfig adTypeConfig = new AdTypeConfig();
                    Iterator<String> adIdKeys = joList.keys();
                    while (adIdKeys.hasNext()) {
                        String adId = adIdKeys.next(); // individual id keys
                        int adProb = joList.getInt(adId);
                        adTypeConfig.entries.add(new AdIdEntry(adId, adProb));
                    }
                    alConfig.adTypes.put(adType, adTypeConfig);
                }
                configs.put(adLoc, alConfig);
            }
        } catch (Exception e) {
        }
        if (DebugConfig.enabled)
            Log.v("ad-id", "adIdConfig: -------------------   \n " + describeConfigs());
    }

    /**
     * Returns null when the process is neither main nor remote, and from then stays empty.
     */
    private SCObject fetchServerConfig() {
        SCObject serverConfig = null;
        String from = "";
        if (SystemUtils.isMainProcess(ApplicationEx.getInstance())) {
            serverConfig = ServerConfigLoader.getInstance().serverConfig();
            from = "main-process";
        } else if (SystemUtils.isProcess(ApplicationEx.getInstance(), "remote")) {
            serverConfig = ServerConfigManager.getInstance(ApplicationEx.getInstance()).serverConfig();
            from = "remote-process";
        }

        if (DebugConfig.enabled) Log.v("ad-id", "AdIdParser from: " + from);
        return serverConfig;
    }

    /**
     * Re-serializes the ad_id object to JSON so parseAdIdConfig can read it. A missing config or
     * ad_id section leaves configs untouched, and any failure is swallowed.
     */
    private void refreshConfig() {
        try {
            SCObject serverConfig = fetchServerConfig();
            Object adIdConfig = serverConfig != null ? serverConfig.ad_id : null;
            if (adIdConfig != null) {
                Gson gson = new Gson();
                String output = gson.toJson(adIdConfig);
                if (DebugConfig.enabled) Log.v("ad-id", "refreshConfig() adIdConfig: " + output);
                parseAdIdConfig(output);
            }
        } catch (Exception e) {
        }
    }

    public String getRemoteId(String adLoc, AdSource.AdType adType) {
        // A reload happens only while configs is empty. Once ids are parsed, later server changes
        // are not picked up here. If the reload yields nothing, it is retried on every call.
        if (configs.isEmpty()) {
            refreshConfig();
        }
        int adProb = (int) (Math.random() * 100.0);
        String id = "";
        if (configs.containsKey(adLoc)) {
            AdLocationConfig al = configs.get(adLoc);
            if (al.adTypes.containsKey(adType.typeName)) {
                AdTypeConfig aTypes = al.adTypes.get(adType.typeName);
                if (aTypes.entries.size() > 0) {
                    // The draw is an integer from 0 to 99. Entries are walked in list order, each
                    // percent is added to a running total, and the first id whose total exceeds
                    // the draw wins. With A at 30 and B at 50 the totals are 30 and 80: a draw of
                    // 45 picks B, and a draw of 85 picks nothing, which returns "" and leaves the
                    // default to getAdId.
                    Iterator<AdIdEntry> it = aTypes.entries.iterator();
                    int p = 0;
                    while (it.hasNext()) {
                        AdIdEntry entry = it.next();
                        String adId = entry.id;
                        p += entry.percent;
                        if (adProb < p) {
                            id = adId;
                            break;
                        }
                    }
                }
            }
        }
        if (DebugConfig.enabled)
            Log.v("ad-id", "getRemote: adLoc: " + adLoc + ", adType: " + adType.typeName + ", " +
                    "adProb: " + adProb + ", id: " + id);
        return id;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to defaultId.
     */
    public String getAdId(String adLoc, AdSource.AdType adType, String defaultId) {
        String remoteId = getRemoteId(adLoc, adType);
        String finalId = TextUtils.isEmpty(remoteId) ? defaultId : remoteId;
        if (DebugConfig.enabled)
            Log.v("ad-id", "getAdId: adLoc: " + adLoc + ", adType: " + adType +
                    (!TextUtils.isEmpty(remoteId) ? ", remote: " + remoteId : ", defaultId: "
                            + defaultId));
        return finalId;
    }

    private class AdLocationConfig {
        Map<String, AdTypeConfig> adTypes;

        AdLocationConfig() {
            adTypes = new HashMap<>();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (adTypes.size() > 0) {
                Iterator<String> it = adTypes.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    AdTypeConfig value = adTypes.get(key);
                    sb.append(key).append(": ").append(value);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Ids for one ad type, kept in the order the JSON keys were iterated, which is the order of
     * the cumulative walk.
     */
    private class AdTypeConfig {
        List<AdIdEntry> entries;

        AdTypeConfig() {
            entries = new ArrayList<>();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            if (entries.size() > 0) {
                sb.append("idList: ");
                sb.append("[");
                Iterator<AdIdEntry> it = entries.iterator();
                while (it.hasNext()) {
                    AdIdEntry entry = it.next();
                    sb.append(entry.toString()).append(" : ").append(entry.percent).append(",");
                }
                sb.append("]");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * percent is a weight out of 100 for the draw and is not range-checked. Once the running total
     * reaches 100, any later entry can never be picked.
     */
    private class AdIdEntry {
        String id;
        int percent;

        AdIdEntry(String id, int percent) {
            this.id = id;
            this.percent = percent;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("id: ").append(id).append(", ");
            sb.append("percent: ").append(percent);
            sb.append("}");
            return sb.toString();
        }
    }
}
