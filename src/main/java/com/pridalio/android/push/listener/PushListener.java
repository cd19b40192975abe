/*
 * Marker supertype for push callbacks; Type names the slot each one fills in PushListenerManager.
 */
package com.pridalio.android.push.listener;

/**
 * A listener that the push SDK calls; PushListenerManager keeps one of each type.
 */
public interface PushListener {

    enum Type {
        RECEIVE_MESSAGE,
        CLICK_MESSAGE,
        RECEIVE_ACTION,
        DEPRECATED_RECEIVE_ACTION
    }
}
