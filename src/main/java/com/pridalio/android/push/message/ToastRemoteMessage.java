/*
 * Thin wrapper that holds a ToastPushMessage and hands it back unchanged, adding no parsing or
 * state.
 */
package com.pridalio.android.push.message;

/**
 * A message as the push provider delivered it to the receiver.
 */
public class ToastRemoteMessage {

    private final ToastPushMessage message;

    public ToastRemoteMessage(ToastPushMessage message) {
        this.message = message;
    }

    public ToastPushMessage getMessage() {
        return message;
    }
}
