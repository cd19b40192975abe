/*
 * Turns each broadcast's extras into a string map, wraps it as a push message and hands it to the
 * subclass's onMessageReceived. A JSONException while building the message is logged and the
 * message is dropped. A subclass that wants the default handling calls notify. notify first tells
 * the registered receive listener whether the app is in the foreground, then shows a notification
 * if the default options allow it.
 */
package com.pridalio.android.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationOptions;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the messages that the push provider delivers (broadcast {@link #ACTION_MESSAGE}, the
 * message data as string extras). A subclass decides in onMessageReceived whether to notify.
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.pridalio.android.push.MESSAGE";

    private static final String TAG = "ToastPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // getString gives null for an extra that is not a string, so such keys reach the
                // message with null values.
                data.put(key, extras.getString(key));
            }
        }
        try {
            onMessageReceived(context, new ToastRemoteMessage(new ToastPushMessage(data)));
        } catch (JSONException e) {
            PushLog.e(TAG, "Invalid rich message", e);
        }
    }

    public abstract void onMessageReceived(Context context, ToastRemoteMessage remoteMessage);

    /**
     * The receive listener hears the message; it is shown unless the app is in the foreground and
     * the default options leave foreground notifications off.
     */
    protected void notify(Context context, ToastRemoteMessage remoteMessage) {
        ToastPushMessage message = remoteMessage.getMessage();
        boolean foreground = isForeground(context);
        PushListenerManager.getInstance().onReceiveMessage(message, foreground);
        ToastNotificationOptions options = ToastNotification.getDefaultOptions(context);
        // The app in the background always gets a notification. In the foreground, the listener
        // alone hears the message unless options exist and enable foreground notifications.
        if (!foreground || (options != null && options.isForegroundEnabled())) {
            ToastNotification.notify(context, message);
        }
    }

    private static boolean isForeground(Context context) {
        // Finds this process by pid among the running app processes; only the exact
        // IMPORTANCE_FOREGROUND value counts as foreground. A null list, or this process missing
        // from it, also gives false, so a notification is then shown.
        List<ActivityManager.RunningAppProcessInfo> processes =
                context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
