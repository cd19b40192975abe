/*
 * Each reply is one onSendMessage call carrying the engine's JSON envelope together with the
 * NativeMessage that answers it.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * The engine's side of the bridge: hears each reply with the envelope it answers.
 */
public interface GamebaseListener {
    void onSendMessage(String jsonMessage, NativeMessage message);
}
