/*
 * Stand-in for com.mopub.test.manager.TestManager, a private SDK of the app's maker (not MoPub's
 * own) with no public artifact. It keeps the install data it is given and has no MoPub unit ids,
 * so getMopubId answers "" (no MoPub ad).
 */
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    private int productId;
    private String channel;
    private String subChannel;
    private String infoServer;
    private String parameterServer;

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public String getMopubId(String location) {
        return "";
    }

    public void updateData(int productId, String channel, String subChannel, String infoServer,
                           String parameterServer) {
        this.productId = productId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.infoServer = infoServer;
        this.parameterServer = parameterServer;
    }
}
