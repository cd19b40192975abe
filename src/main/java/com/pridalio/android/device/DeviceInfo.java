/*
 * Looks up ANDROID_ID in Settings.Secure through the context's content resolver on every call,
 * with nothing cached.
 */
package com.pridalio.android.device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The device's ANDROID_ID; null or empty when the device gives none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
