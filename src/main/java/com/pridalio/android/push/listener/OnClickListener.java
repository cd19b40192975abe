/*
 * Callback registered under CLICK_MESSAGE; NotificationClickReceiver reaches it through
 * PushListenerManager.
 */
package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Hears a tap on a notification.
 */
public interface OnClickListener extends PushListener {
    void onClick(ToastPushMessage message);
}
