/*
 * Posts one notification per push message. It makes sure the channel exists, derives a stable id
 * from the message id, wires the tap to NotificationClickReceiver, and lets NotificationBuilder
 * post with the shared default options. The click and action setters only fill the matching
 * PushListenerManager slots.
 */
package com.pridalio.android.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Shows push messages as notifications on one channel, with the default options, and keeps the
 * tap and button listeners. A tap goes to NotificationClickReceiver.
 */
public final class ToastNotification {

    static final String CHANNEL_ID = "push";
    static final String MESSAGE_KEY = "toast.push.notification.message";

    /**
     * Shared by every notify call and null until setDefaultOptions runs; both accessors lock on
     * the class.
     */
    private static ToastNotificationOptions defaultOptions;

    private ToastNotification() {
    }

    public static synchronized void setDefaultOptions(Context context, ToastNotificationOptions options) {
        defaultOptions = options;
    }

    public static synchronized ToastNotificationOptions getDefaultOptions(Context context) {
        return defaultOptions;
    }

    public static void setOnClickListener(OnClickListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_MESSAGE, listener);
    }

    public static void setOnActionListener(OnActionListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * The id comes from the message id, so a message sent again replaces its notification.
     */
    public static void notify(final Context context, ToastPushMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API level O; creating one that already exists is allowed,
            // so this runs on every call.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, NotificationUtils.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH));
        }
        // Masking keeps the low 28 bits, so the id is never negative: a hash of -1 becomes
        // 268435455, while "abc" (hash 96354) stays 96354. A null message id hashes the string
        // "null", so all such messages share one id.
        int id = String.valueOf(message.getMessageId()).hashCode() & 0x0FFFFFFF;
        Intent tap = new Intent(context, NotificationClickReceiver.class).putExtra(MESSAGE_KEY, message);
        // Using the id as the request code gives each message its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extra when the same message is posted again.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationBuilder(id, CHANNEL_ID, message, contentIntent).show(context, getDefaultOptions(context),
                (notificationId, notification) -> NotificationManagerCompat.from(context).notify(notificationId, notification));
    }
}
