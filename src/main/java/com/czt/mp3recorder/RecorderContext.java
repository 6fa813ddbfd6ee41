/*
 * Holds static recorder-wide state: the application context, the debug flag and a Handler on the
 * main looper. init must run before other classes read the context or log. postToMainThread queues
 * work on the main thread through that handler.
 */
package com.czt.mp3recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 录音机上下文
 */
public class RecorderContext {
    private static Context context;                                                         // 应用上下文
    private static Handler mainHandler;                                                     // 主线程Handler
    private static boolean debugEnabled;                                                    // 是否打印日志

    public static Context getContext() {
        return context;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void init(Context context, boolean debugEnabled) {
        RecorderContext.context = context;
        RecorderContext.debugEnabled = debugEnabled;
        RecorderContext.mainHandler = getMainHandler();
    }

    static Handler getMainHandler() {
        // Lazy creation lets postToMainThread work even before init has run.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static void postToMainThread(Runnable r) {
        getMainHandler().post(r);
    }
}
