/*
 * Stand-in for the maker's private analytics SDK (com.common.sdk), which has no public artifact.
 * It sends nothing. The install channel is read from the INSTALL_REFERRER broadcast's "referrer"
 * extra (utm_source and utm_medium) and kept in memory.
 */
package com.common.sdk.analytics;

import android.content.Intent;
import android.net.Uri;

public class AnalyticsConfig {
    private static String channel = "";
    private static String subChannel = "";

    public interface ChannelCallback {
        void onChannel(ChannelData data);
    }

    public static class ChannelData {
        private final String channel;
        private final String subCh;

        ChannelData(String channel, String subCh) {
            this.channel = channel;
            this.subCh = subCh;
        }

        public String getChannel() {
            return channel;
        }

        public String getSubCh() {
            return subCh;
        }
    }

    public static void postChannelData(Intent intent, ChannelCallback callback) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        Uri query = Uri.parse("?" + referrer);
        String source = query.getQueryParameter("utm_source");
        String medium = query.getQueryParameter("utm_medium");
        channel = source == null ? "" : source;
        subChannel = medium == null ? "" : medium;
        if (callback != null) {
            callback.onChannel(new ChannelData(channel, subChannel));
        }
    }

    public static String getCh() {
        return channel;
    }

    public static String getSubCh() {
        return subChannel;
    }

    public static void onAppLaunch() {
    }

    public static void onUserActive() {
    }

    public static void onServiceRestart() {
    }
}
