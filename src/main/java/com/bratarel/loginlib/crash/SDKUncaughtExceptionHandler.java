/*
 * Logs a crash with the app's package name, the thread name and the stack trace, then passes it on
 * to the handler that was the default when this one was built.
 */
package com.bratarel.loginlib.crash;

import android.content.Context;

import com.bratarel.loginlib.util.DebugLog;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before.
 */
public class SDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public SDKUncaughtExceptionHandler(Context context) {
        // Keeps the application context, so the handler does not hold on to an activity.
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DebugLog.e(context.getPackageName() + " crashed in thread " + thread.getName() + ": " + android.util.Log.getStackTraceString(throwable));
        // With no earlier handler, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
