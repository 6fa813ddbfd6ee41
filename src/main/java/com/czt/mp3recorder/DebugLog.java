/*
 * Writes library messages to the Android log only when RecorderContext.init enabled debugging;
 * every message uses one fixed tag and the tag parameters are ignored.
 */
package com.czt.mp3recorder;

import android.util.Log;

/**
 * Log 输出
 */
public class DebugLog {

    public static void logError(String msg) {
        if (RecorderContext.isDebugEnabled()) {
            Log.e("mp3recoder", msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (RecorderContext.isDebugEnabled()) {
            Log.i("mp3recoder", msg);
        }
    }

    public static void logErrorMessage(String tag, String msg) {
        if (RecorderContext.isDebugEnabled()) {
            Log.e("mp3recoder", msg);
        }
    }

}
