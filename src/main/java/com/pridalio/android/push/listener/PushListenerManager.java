/*
 * Holds one process-wide registry that maps each listener Type to at most one listener, and
 * forwards events to the matching listener. Registering replaces any earlier listener of that
 * type, and dispatch does nothing when the slot is empty or holds null.
 */
package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the listener of each type and hands messages, taps and button actions to it.
 */
public class PushListenerManager {

    private static final PushListenerManager instance = new PushListenerManager();

    /**
     * EnumMap is not thread-safe, which is why every access goes through the synchronized
     * getListener and setListener.
     */
    private final Map<PushListener.Type, PushListener> listeners = new EnumMap<>(PushListener.Type.class);

    public static PushListenerManager getInstance() {
        return instance;
    }

    public synchronized void setListener(PushListener.Type type, PushListener listener) {
        listeners.put(type, listener);
    }

    public synchronized PushListener getListener(PushListener.Type type) {
        return listeners.get(type);
    }

    public void onReceiveMessage(ToastPushMessage message, boolean isForeground) {
        // The listener is read under the lock but called outside it; a listener stored under a
        // type it does not implement fails here with ClassCastException, because setListener
        // accepts any PushListener.
        OnReceiveMessageListener listener = (OnReceiveMessageListener) getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            listener.onReceive(message, isForeground);
        }
    }

    public void onClickMessage(ToastPushMessage message) {
        OnClickListener listener = (OnClickListener) getListener(PushListener.Type.CLICK_MESSAGE);
        if (listener != null) {
            listener.onClick(message);
        }
    }

    public void onReceiveAction(PushAction action) {
        OnActionListener listener = (OnActionListener) getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            listener.onAction(action);
        }
    }
}
