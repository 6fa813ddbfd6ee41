/*
 * Fetches a remote configuration, keeps the parsed SCObject in a static field and stores the raw
 * response in SettingsStorage so it can be reused on the next start. The first getInstance call
 * builds the singleton, whose constructor parses the stored response or, if none is stored, asks
 * for a fetch. A fetch is skipped unless two hours have passed since the last accepted response.
 * It runs through ThreadUtils and ServerConfigRequest, and a response that parses is then
 * timestamped and saved. Parsing decrypts the data block when the status asks for it, passes ad_id
 * and inspect_cfg on to their parsers and posts ServerConfigChangedEvent five seconds later.
 */
package color.notes.note.pad.book.reminder.app.general.control;

import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.control.model.SCAmt;
import color.notes.note.pad.book.reminder.app.general.control.model.SCInpecId;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.general.inspect.InspectConfigParser;
import color.notes.note.pad.book.reminder.app.model.event.ServerConfigChangedEvent;
import color.notes.note.pad.book.reminder.app.utils.RegionUtils;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.JsonUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器端的参数，解析并保存在本地
 * 参数2小时内不刷新多次
 */
public class ServerConfigLoader {

    private static ServerConfigLoader instance = null;
    /**
     * Starts as an SCObject built by Gson from an empty JSON object, so the accessors below have
     * an object to read from before any parse has run; each successful parse replaces it.
     */
    private static SCObject serverConfig = new Gson().fromJson("{}", new TypeToken<SCObject>() {
    }.getType());

    /**
     * Runs inside the first getInstance call, so that call may parse stored data synchronously
     * before it returns.
     */
    private ServerConfigLoader() {
        this.initServerConfig();
    }

    /**
     * The instance is created at most once under the class lock; later calls return it without
     * locking.
     */
    public static ServerConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ServerConfigLoader.class) {
                if (instance == null) {
                    instance = new ServerConfigLoader();
                }
            }
        }
        return instance;
    }

    private void initServerConfig() {
        //从本地下获取，看看是不是有。
        String localConfig = loadLocalConfig();
        //如果没有，人工获取
        if (TextUtils.isEmpty(localConfig)) {
            // Not forced, so even with nothing stored no request is sent when the last accepted
            // response is under two hours old.
            fetchServerConfig(false);
        } else {
            parseServerConfig(localConfig, true);
        }
    }

    public void tryRefreshServerConfig() {
        // Subject to the same two-hour limit, so calling this often sends at most one request per
        // window.
        fetchServerConfig(false);
    }

    // 从本地获取SettingsStorage；如果没有返回空，否则返回获取到的String
    private String loadLocalConfig() {
        String localConfig = SettingsStorage.getString(ApplicationEx.getInstance(), "LOCAL_SERVER_CONFIG_DATA", "");
        if (DebugConfig.enabled) {
            Log.v("server-config", "getConfigFromLocal: " + localConfig);
        }
        return localConfig;
    }

    // 存储到本地SettingsStorage
    private void saveLocalConfig(String data) {
        SettingsStorage.putString(ApplicationEx.getInstance(), "LOCAL_SERVER_CONFIG_DATA", data);
        if (DebugConfig.enabled) {
            Log.v("server-config", "saveConfigToLocal: " + data);
        }
    }

    private void fetchServerConfig(boolean isForce) {
        // Two hours is 1000 * 60 * 60 * 2 = 7,200,000 ms; on a first run the stored time is 0, so
        // the difference is the full current time and a request is always sent.
        if (isForce || System.currentTimeMillis() - SharedPrefsHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0L) >= 1000 * 60 * 60 * 2) { //两个小时请求一次
            if (DebugConfig.enabled) {
                Log.v("server-config", "getConfigFromServer");
            }
            // The network call starts on a ThreadUtils thread, and the listener below then runs
            // from the HTTP callback, so parsing and saving happen off the caller's thread.
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    ServerConfigRequest.sendUpdateRequestPost(new ServerConfigRequest.UpdateListener() {
                        @Override
                        public void onDataUpdated(boolean failure, String data) {
                            if (failure) {
                                if (DebugConfig.enabled) {
                                    Log.v("server-config", "getConfigFromServer fail");
                                }
                            } else {
                                if (DebugConfig.enabled) {
                                    Log.v("server-config", "getConfigFromServer Suc");
                                }

                                // A response that fails to parse is neither timestamped nor
                                // saved, so the stored config stays and the next refresh asks again.
                                if (!parseServerConfig(data, false)) {
                                    return;
                                }

                                SharedPrefsHelper.putLong("CONFIG_UPDATE_LAST_TIME", System.currentTimeMillis());

                                // The first-sync value is copied from LAST_SERVER_TIME, defaulting
                                // to 0; if that too is 0, the stored value stays 0 and this
                                // branch, including onConfigSynced, runs again on the next
                                // accepted response.
                                long firstSyncTime = SharedPrefsHelper.getLong("FIRST_SYNCHRONIZED_SERVER_CONFIG_TIME", 0L);
                                if (0 == firstSyncTime) {
                                    //保存第一次同步参数的时间。
                                    SharedPrefsHelper.putLong("FIRST_SYNCHRONIZED_SERVER_CONFIG_TIME",
                                            SharedPrefsHelper.getLong("LAST_SERVER_TIME", 0L));
                                    //第一次参数数据同步之后的处理
                                    onConfigSynced();
                                }
                                //获取到数据之后的保存工作
                                saveLocalConfig(data);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * fromLocal = true skips the country and server-time updates, because stored data carries the
     * status of an earlier response. Returns false when a JSONException aborts parsing.
     */
    private boolean parseServerConfig(String data, boolean fromLocal) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A response without a status object throws here, and the method returns false before
            // anything is changed.
            JSONObject statusJsonObject = jsonObject.getJSONObject("status");
            long millisecond = JsonUtils.getLong(statusJsonObject, "millisecond", 0L);
            int encrypt = JsonUtils.getInt(statusJsonObject, "encrypt", 0);
            String countryCode = JsonUtils.getString(statusJsonObject, "country_code", "");
            if (!fromLocal && !TextUtils.isEmpty(countryCode)) {
                RegionUtils.updateServerCountry(countryCode);
            }
            // A missing millisecond becomes 0, which is not -1, so updateServerTime still receives
            // 0 in that case.
            if (!fromLocal && millisecond != -1) {
                ServerTimeUtil.updateServerTime(millisecond);
            }
            JSONObject dataJsonObject;
            // With encrypt 1, data must be a string that SecurityUtils decrypts to JSON text; any
            // other value requires data to be a JSON object.
            if (encrypt == 1) { //数据加密
                String dataStr = jsonObject.getString("data");
                dataJsonObject = new JSONObject(SecurityUtils.decrypt(dataStr));
            } else { //数据未加密
                dataJsonObject = jsonObject.getJSONObject("data");
            }
            if (DebugConfig.enabled) {
                Log.v("server-config", "parseJsonData: " + dataJsonObject.toString());
            }
            //做一份数据赋给这个全局的Bean
            if (dataJsonObject != null) {
                // The whole config object is replaced, not merged, so fields absent from this
                // response fall back to SCObject's defaults.
                serverConfig = SCObject.create(dataJsonObject.toString());
                if (serverConfig != null && serverConfig.ad_id != null) {
                    // The nested ad_id and inspect_cfg models are turned back into JSON text with
                    // Gson because their parsers take strings.
                    String adId = new Gson().toJson(serverConfig.ad_id);
                    AdIdManager.getInstance().parseAdIdConfig(adId);
                    if (DebugConfig.enabled) {
                        Log.v("server-config", "serverConfig.ad_id: " + adId);
                    }
                }
                if (serverConfig != null && serverConfig.inspect_cfg != null) {
                    String inspectConfig = new Gson().toJson(serverConfig.inspect_cfg);
                    InspectConfigParser.instance().parseConfig(inspectConfig);
                    if (DebugConfig.enabled) {
                        Log.v("server-config", "serverConfig.inspect_cfg: " + inspectConfig);
                    }
                }
            }
            // ServerConfigChangedEvent is posted 5 s later after each parse that completes, for both
            // stored and fetched data. It is not posted when a JSONException aborts parsing.
            ThreadUtils.schedule(5 * 1000, new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ServerConfigChangedEvent());
                }
            });
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void onConfigSynced() {

    }

    public SCObject serverConfig() {
        return serverConfig;
    }

    public SCAmt adConfig() {
        // Reads from whichever config the most recent parse installed.
        return serverConfig.ad_config;
    }

    public SCInpecId inpecId() {
        return serverConfig.inpec_id;
    }

}
