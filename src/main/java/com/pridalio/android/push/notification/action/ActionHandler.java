/*
 * Base handling for a pressed notification button. It cancels the notification and broadcasts
 * CLOSE_SYSTEM_DIALOGS to close the notification panel. It then passes a PushAction holding the
 * action type, id, channel and message to the listener manager.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;

public class ActionHandler {

    public void handle(final Context context, final NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());

        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        PushAction.Builder builder = PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getChannelId())
                .setMessage(intent.getMessage());

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
