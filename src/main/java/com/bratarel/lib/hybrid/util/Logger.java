package com.bratarel.lib.hybrid.util;

import android.util.Log;

/**
 * Log output of the web bridge, switched on and off by LLYJavascriptInterface.setLoggingEnabled.
 */
public class Logger {

    private static final String TAG = "LLYHybrid";

    private static boolean sDebuggable;

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static void d(String msg) {
        if (sDebuggable) Log.d(TAG, msg);
    }

    public static void w(String msg) {
        if (sDebuggable) Log.w(TAG, msg);
    }
}
