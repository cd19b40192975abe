/*
 * Broadcast receiver behind a notification's tap intent. It unpacks the message and then, in
 * order, reports the open, tells the click listener, and launches the app.
 */
package com.pridalio.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * A tap on a notification: it counts as opened, the click listener hears the message and the app opens.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is rebuilt through ToastPushMessage.CREATOR; when it is missing, the receiver
        // does nothing, not even open the app.
        ToastPushMessage message = intent.getParcelableExtra(ToastNotification.MESSAGE_KEY);
        if (message != null) {
            // A tap opens the app as the OPEN_APP button does, so it counts as opened too.
            if (message.isAnalyticsEnabled()) {
                ToastPushAnalytics.sendEvent(context, ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", message));
            }
            PushListenerManager.getInstance().onClickMessage(message);
            // The result is ignored, so an app without a launch activity just stays closed.
            NotificationUtils.openApplication(context);
        }
    }
}
