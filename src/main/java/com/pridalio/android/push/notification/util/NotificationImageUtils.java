/*
 * Scales a bitmap to the platform's large-icon width and height, passing null through unchanged.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Fits a bitmap to the notification's large icon size.
 */
public final class NotificationImageUtils {

    private NotificationImageUtils() {
    }

    public static Bitmap prepareIcon(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = context.getResources();
        // Width and height are set separately, so the aspect ratio is not kept; true turns on
        // filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap,
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
    }
}
