/*
 * Callback registered under RECEIVE_ACTION in PushListenerManager.
 */
package com.pridalio.android.push.listener;

/**
 * Hears a tap on a notification's button.
 */
public interface OnActionListener extends PushListener {
    void onAction(PushAction action);
}
