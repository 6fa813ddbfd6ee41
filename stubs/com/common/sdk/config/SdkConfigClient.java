/*
 * Stand-in for the maker's private ad-configuration SDK (com.common.sdk), which has no public
 * artifact and whose server cannot be reached. It keeps the install channel and has no
 * server-side ad priority lists, so getPriorityList answers null (the callers then use their own
 * default order).
 */
package com.common.sdk.config;

import android.content.Context;

import java.util.List;

public class SdkConfigClient {
    private static SdkConfigClient instance;

    private String channel = "";
    private String subChannel = "";

    public static synchronized SdkConfigClient getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfigClient();
        }
        return instance;
    }

    public List<String> getPriorityList(String location) {
        return null;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }
}
