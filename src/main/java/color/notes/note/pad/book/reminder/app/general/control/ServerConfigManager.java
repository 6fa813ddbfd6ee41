/*
 * Reads the response stored by ServerConfigLoader under the same settings key and parses it into a
 * second static SCObject of its own, passing ad_id to AdIdManager. It sends no request and posts
 * no event, and of the nested parts it passes on only ad_id. Building the singleton parses once,
 * and refreshServerConfig can be called again to pick up a newer stored response.
 */
package color.notes.note.pad.book.reminder.app.general.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.control.model.SCEsp;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.JsonUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigManager {

    static ServerConfigManager instance;
    /**
     * Overwritten on every getInstance call, so refreshServerConfig uses the context from the most
     * recent caller.
     */
    static Context appContext;
    private static SCObject serverConfig = new Gson().fromJson("{}", new TypeToken<SCObject>() {
    }.getType());

    ServerConfigManager() {
        refreshServerConfig();
    }

    public static ServerConfigManager getInstance() {
        return getInstance(ApplicationEx.getInstance());
    }

    public static ServerConfigManager getInstance(Context context) {
        // The context is set before the lock is taken, so the constructor's first refresh sees it.
        appContext = context;
        synchronized (ServerConfigManager.class) {
            if (instance == null) {
                instance = new ServerConfigManager();
            }
        }
        return instance;
    }

    public void refreshServerConfig() {
        // With no context nothing is read and the current config stays.
        if (appContext == null) {
            return;
        }
        try {
            String jsonStr = SettingsStorage.getString(appContext, "LOCAL_SERVER_CONFIG_DATA", "");
            // When nothing is stored, the empty default string fails to parse here, the
            // JSONException is caught below, and the previous config is kept.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject statusJsonObject = jsonObject.getJSONObject("status");
            long millisecond = JsonUtils.getLong(statusJsonObject, "millisecond", 0L);
            int encrypt = JsonUtils.getInt(statusJsonObject, "encrypt", 0);
            JSONObject dataJsonObject;
            if (encrypt == 1) {
                String dataStr = jsonObject.getString("data");
                dataJsonObject = new JSONObject(SecurityUtils.decrypt(dataStr));
            } else {
                dataJsonObject = jsonObject.getJSONObject("data");
            }
            if (DebugConfig.enabled) {
                Log.v("server-config-remote", "parseJsonData: " + dataJsonObject.toString());
            }
            if (!TextUtils.isEmpty(dataJsonObject.toString())) {
                // The whole object is replaced, so fields absent from the stored data fall back to
                // SCObject's defaults.
                serverConfig = SCObject.create(dataJsonObject.toString());
                if (serverConfig != null && serverConfig.ad_id != null) {
                    String adId = new Gson().toJson(serverConfig.ad_id);
                    AdIdManager.getInstance().parseAdIdConfig(adId);
                    if (DebugConfig.enabled) {
                        Log.v("server-config-remote", "serverConfig.ad_id: " + serverConfig.ad_id);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public SCObject serverConfig() {
        return serverConfig;
    }

    public void printConfig() {
        if (serverConfig != null) {
            if (DebugConfig.enabled) {
                Log.v("server-config-remote", "serverConfig-remote; " + serverConfig.toString());
            }
        }
    }
    public SCEsp espConfig() {
        // Reads from whatever config the last refresh installed, or from the empty initial object.
        return serverConfig.esp_config;
    }


}
