/*
 * Static helpers that read the app's icon, label and resource ids. They also start an activity for
 * a URL or for the app's launcher entry, reporting success as a boolean.
 */
package com.pridalio.android.push.notification.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's icon, name and resources, and the screens a notification opens.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static int getApplicationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * False for a null link or when no app can show it.
     */
    public static boolean openURL(Context context, String url) {
        if (url == null) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openApplication(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launch activity yields a null intent, which returns false without
        // trying to start anything.
        return launch != null && start(context, launch);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK lets this start an activity from a non-activity context such as a broadcast
            // receiver.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
