/*
 * Guards callers with argument checks that throw IllegalArgumentException and thread checks that
 * throw IllegalStateException, comparing the current looper with the main one.
 */
package com.pridalio.android.util;

import android.os.Looper;

/**
 * Argument and thread checks that throw when they fail.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String value, String message) {
        // Rejects null and "" alike, while "  " passes.
        if (TextUtil.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread() {
        runningOnUiThread("This method must be called from the UI thread.");
    }

    public static void runningOnUiThread(String message) {
        // A thread without a looper has a null myLooper, which differs from the main looper, so
        // such a thread fails this check and passes runningNotOnUiThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called from the UI thread.");
        }
    }
}
