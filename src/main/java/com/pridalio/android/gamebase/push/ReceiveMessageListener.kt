/*
 * Turns each received push message, with isForeground added to its extras, into a
 * pushReceivedMessage GamebaseEventMessage and passes it to
 * GamebaseEventHandlerManager.notifyAllHandlers. The event data is null when conversion yields
 * none.
 */
package com.pridalio.android.gamebase.push

import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.push.listener.OnReceiveMessageListener
import com.pridalio.android.push.message.ToastPushMessage

internal object ReceiveMessageListener : OnReceiveMessageListener {
    override fun onReceive(message: ToastPushMessage, isForeground: Boolean) {
        // Because extraField wins on key clashes, any message extra already named isForeground is
        // replaced by this flag.
        val extraField = mapOf<String, Any?>("isForeground" to isForeground)
        val pushEventData = message.toGamebasePushMessage(extraField)?.toJsonString()
        val gamebaseEventMessage = GamebaseEventMessage("pushReceivedMessage", pushEventData)
        GamebaseEventHandlerManager.notifyAllHandlers(gamebaseEventMessage)
    }
}
