/*
 * Passes each message straight to android.util.Log at debug, info or error level under the given
 * tag, adding nothing.
 */
package com.pridalio.android.iap;

import android.util.Log;

public final class IapLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    private IapLog() {
    }
}
