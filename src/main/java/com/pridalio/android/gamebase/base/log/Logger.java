/*
 * Filters logcat output by one shared level. Each helper passes its Log priority to print, which
 * writes only when that priority is at or above the level.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's own logcat output. Messages below the level set with {@link #setLogLevel(int)}
 * (an {@link Log} priority) are dropped.
 */
public final class Logger {

    /**
     * VERBOSE is the lowest priority, so by default every message prints.
     */
    private static int logLevel = Log.VERBOSE;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        // For example, after setLogLevel(Log.WARN), d and i are dropped while w and e still print.
        if (priority >= logLevel) {
            // String.valueOf turns a null message into the text "null".
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
