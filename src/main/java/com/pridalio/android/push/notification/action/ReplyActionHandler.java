/*
 * Handles a reply button press. It cancels the notification, reads the text typed into the
 * RemoteInput and reports it to the listener manager as a PushAction with user text. Unlike the
 * base class, it does not broadcast the dialog-closing intent. When a deprecated receive-action
 * listener is registered, that listener also gets the reply, with the intent's extras flattened to
 * strings, on the UI thread.
 */
package com.pridalio.android.push.notification.action;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class ReplyActionHandler extends ActionHandler {
    private static final String TAG = "ttjb";

    @Override
    public void handle(final Context context, final NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());

        CharSequence userText = getReplyText(intent);

        // Dispatched before the null check, so listeners get the action with userText null even
        // when no text could be read.
        dispatchReply(intent, userText);

        if (userText == null) {
            PushLog.e(TAG, "UserText is null.");
            return;
        }

        final PushListener listener;
        // The listener is cast to ReplyActionListener, so any listener registered under this type
        // must implement it.
        if ((listener = PushListenerManager.getInstance().getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION)) != null) {
            Map<String, String> messageData = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Each non-null extra becomes its toString form, including the parcelable message;
                // null extras are skipped.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        messageData.put(key, value.toString());
                    }
                }
            }

            final ReplyActionListener.ReplyActionResult result = new ReplyActionListener.ReplyActionResult(intent,
                    userText, intent.getNotificationId(), intent.getChannelId(), messageData);

            // UiThreadHelper moves the listener call onto the UI thread.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReplyActionListener) listener).onReceiveReplyAction(context, result);
                }
            });
        }
    }

    private CharSequence getReplyText(NotificationActionIntent intent) {
        // The platform RemoteInput results API needs API 20, so older devices always get null.
        // ButtonActions creates reply buttons only from API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }

        // This is the random id that ButtonActions stored both as the RemoteInput key and as this
        // parameter.
        String inputId = intent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
        if (inputId == null) {
            PushLog.e(TAG, "Input id is null.");
            return null;
        }

        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null) {
            PushLog.e(TAG, "Bundle in RemoteInput is null.");
            return null;
        }

        // Null when the results hold nothing under that key.
        return results.getCharSequence(inputId);
    }

    private void dispatchReply(NotificationActionIntent intent, CharSequence userText) {
        PushAction.Builder builder = PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getChannelId())
                .setMessage(intent.getMessage())
                .setUserText(userText);

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
