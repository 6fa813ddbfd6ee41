/*
 * Hands the install broadcast to the analytics SDK, which pulls out channel data. A callback
 * stores the channel and sub-channel in the SDK config client. The channel values held by
 * AnalyticsConfig are then passed to TestManager.
 */
package color.notes.note.pad.book.reminder.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.common.sdk.analytics.AnalyticsConfig;
import com.common.sdk.config.SdkConfigClient;
import com.mopub.test.manager.TestManager;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions from either step are swallowed without logging, so this receiver never
        // throws.
        try {
            AnalyticsConfig.postChannelData(intent, data -> {
                    // Both values are written through the config client obtained from the
                    // application context.
                    SdkConfigClient.getInstance(context.getApplicationContext()) .setChannel(data.getChannel());
                    SdkConfigClient.getInstance(context.getApplicationContext()).setSubChannel(data.getSubCh());
                    if (DebugConfig.enabled) {
                        Log.v("analytics-tag", "channel: " + data.getChannel() + ", subChannel: " + data.getSubCh());
                    }
                }
            );
            // The channel values come from AnalyticsConfig, not from the callback's data, so this
            // sends whatever AnalyticsConfig holds at the moment this line runs.
            TestManager.getInstance(ApplicationEx.getInstance()).updateData(76, AnalyticsConfig.getCh(), AnalyticsConfig.getSubCh(),"http://info.example", "http://parameter.example");
        } catch (Exception e) {}
    }
}
