/*
 * Callback registered under RECEIVE_MESSAGE; PushListenerManager.onReceiveMessage passes it the
 * message and the foreground flag unchanged.
 */
package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Hears each push message that arrives, and whether the app was in the foreground then.
 */
public interface OnReceiveMessageListener extends PushListener {
    void onReceive(ToastPushMessage message, boolean isForeground);
}
