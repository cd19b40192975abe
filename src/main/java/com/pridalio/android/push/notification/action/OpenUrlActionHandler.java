/*
 * Handles a URL button: the base handling runs first, then the link stored on the intent is
 * opened, and a failure is only logged.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

public class OpenUrlActionHandler extends ActionHandler {
    private static final String TAG = "ttjf";

    @Override
    public void handle(Context context, NotificationActionIntent intent) {
        super.handle(context, intent);

        String link = intent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);
        if (!NotificationUtils.openURL(context, link)) {
            PushLog.e(TAG, "Failed to open url: " + link);
        }
    }
}
