/*
 * Static pass-throughs that send a caller-chosen tag and message to Android's Log.v and Log.d.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * The core SDK's logcat output.
 */
public final class ToastLog {

    private ToastLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
