/*
 * Receives the broadcasts from notification button presses and rebuilds the typed action intent.
 * It records an opened event when analytics apply and hands the intent to the handler for its
 * action type.
 */
package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {

        NotificationActionIntent actionIntent = NotificationActionIntent.fromIntent(intent);
        // Broadcasts without the expected extras are logged and dropped.
        if (actionIntent == null) {
            PushLog.w(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType type = actionIntent.getActionType();

        // Every action except DISMISS counts as opening the message, but only when the message has
        // analytics enabled. The event is sent before the handler runs.
        if (type != PushAction.ActionType.DISMISS && actionIntent.getMessage().isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(context, ToastPushAnalytics.getAnalyticsEvent(context,
                    "OPENED", actionIntent.getMessage()));
        }

        ActionHandler actionHandler = null;

        // A new handler is created for each broadcast.
        switch (type) {
            case REPLY:
                actionHandler = new ReplyActionHandler();
                break;
            case OPEN_APP:
                actionHandler = new OpenAppActionHandler();
                break;
            case OPEN_URL:
                actionHandler = new OpenUrlActionHandler();
                break;
            case DISMISS:
                actionHandler = new DismissActionHandler();
                break;
            default:
                break;
        }

        actionHandler.handle(context, actionIntent);
    }
}
