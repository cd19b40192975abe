/*
 * Gets a Runnable onto the main thread. When called from another thread, the call returns before
 * the Runnable runs, so callers must not rely on its effects right afterwards.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {

    private UiThreadHelper() {
    }

    /**
     * Runs at once on the UI thread, or is posted to it from any other thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
