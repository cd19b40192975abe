/*
 * Thin wrappers that pass a tag and message straight to Android logcat at warning or error level,
 * optionally with a throwable's stack trace.
 */
package com.pridalio.android.push;

import android.util.Log;

/**
 * The push SDK's logcat output.
 */
public final class PushLog {

    private PushLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
