/*
 * All requests share one OkHttp client with 15-second connect and read timeouts.
 * getServerConfigRequestParam describes the app and device, and prefixSign makes a digest over
 * data. makeCommonHttpRequest posts a form asynchronously, after serverUrl optionally points it at
 * another host.
 */
package color.notes.note.pad.book.reminder.app.general.http;

import android.content.Context;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.AppUtils;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds and sends the app's requests to its parameter server through one OkHttp client.
 */
public class HttpHelper {

    /**
     * A system property holding scheme://host:port (e.g. http://127.0.0.1:8089) sends every request
     * there instead, path kept; unset, each request goes to its own address.
     */
    public static final String SERVER_PROPERTY = "parameter.server";

    /**
     * Shared, so all calls reuse one connection pool and dispatcher instead of building new ones
     * per request.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * What the app tells the server about itself.
     */
    public static JSONObject getServerConfigRequestParam() {
        // A failing put is swallowed, so the object can lack the keys from the failing one onward,
        // but it is never null.
        Context context = ApplicationEx.getInstance();
        JSONObject param = new JSONObject();
        try {
            param.put("pkg", context.getPackageName());
            param.put("ver_code", AppUtils.getVersionCode(context));
            param.put("ver_name", AppUtils.getVersionName(context));
            param.put("ch", AppUtils.getChannel());
            param.put("sub_ch", AppUtils.getSubChannel());
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("tz", SystemUtils.getTimeZoneId());
            param.put("model", DeviceUtils.getManufacturerAndModel());
        } catch (JSONException e) {
        }
        return param;
    }

    /**
     * MD5 of the shared secret followed by the data.
     */
    public static String prefixSign(String data) {
        return SecurityUtils.MD5Encode(SecurityUtils.secretKeySeed + data);
    }

    /**
     * Posts params as a form; the callback runs on OkHttp's thread.
     */
    public static void makeCommonHttpRequest(String url, Map<String, Object> params, Callback callback) {
        // Values become text through String.valueOf, so a null value is sent as "null"; a null
        // params map makes the loop throw.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(body.build()).build();
        // enqueue returns at once; the result or failure arrives only through callback.
        client.newCall(request).enqueue(callback);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Only scheme, host and port come from the property. The url's path and query are kept, so
        // only where the request goes changes, not what it asks for.
        HttpUrl base = HttpUrl.parse(server);
        return HttpUrl.parse(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                .build().toString();
    }
}
