/*
 * Sends one signed POST for the server configuration and reports the outcome to an UpdateListener
 * as either failure with null data or success with the body text. A static flag stops a new
 * request from starting while one is in flight. A call made during that time returns at once and
 * its listener is never called.
 */
package color.notes.note.pad.book.reminder.app.general.control;

import color.notes.note.pad.book.reminder.app.general.http.HttpHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ServerConfigRequest {

    public interface UpdateListener {
        void onDataUpdated(boolean failure, String data);
    }

    /**
     * Set before the request starts and cleared only in the HTTP callbacks, after the listener has
     * run.
     */
    private static AtomicBoolean requesting = new AtomicBoolean(false);

    public static void sendUpdateRequestPost(final UpdateListener listener) {
        if (requesting.get()) {
            return;
        }
        requesting.set(true);
        JSONObject requestParam = HttpHelper.getServerConfigRequestParam();
        final String sign = HttpHelper.prefixSign(requestParam.toString());
        Map<String, Object> params = new HashMap<>();
        // The sig value is computed by HttpHelper.prefixSign from the same JSON text that is sent
        // as data.
        params.put("data", requestParam.toString());
        params.put("sig", sign);
        HttpHelper.makeCommonHttpRequest("https://parameter.example/api.php", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener runs before the flag is cleared, so it cannot start a second
                // request from inside its own callback.
                notifyFailure(listener);
                requesting.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                try {
                    if (200 == code) {
                        String result = response.body().string();
                        notifySuccess(listener, result);
                    } else {
                        notifyFailure(listener);
                    }
                } finally {
                    response.close();
                    // Cleared after the listener returns or throws, so its parsing and saving
                    // finish before another request can start.
                    requesting.set(false);
                }
            }
        });
    }

    private static void notifyFailure(UpdateListener listener) {
        if (listener != null) {
            listener.onDataUpdated(true, null);
        }
    }

    private static void notifySuccess(UpdateListener listener, String data) {
        if (listener != null) {
            listener.onDataUpdated(false, data);
        }
    }

}
