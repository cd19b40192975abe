package com.pridalio.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * A tap on a notification: the click listener hears the message and the app opens.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastPushMessage message = intent.getParcelableExtra(ToastNotification.MESSAGE_KEY);
        if (message != null) {
            PushListenerManager.getInstance().onClickMessage(message);
            NotificationUtils.openApplication(context);
        }
    }
}
