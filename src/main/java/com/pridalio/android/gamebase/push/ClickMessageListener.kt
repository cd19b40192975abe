/*
 * Turns each clicked push message into a pushClickMessage GamebaseEventMessage, whose data is the
 * converted message's JSON string or null when conversion yields none, and passes it to
 * GamebaseEventHandlerManager.notifyAllHandlers.
 */
package com.pridalio.android.gamebase.push

import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.push.listener.OnClickListener
import com.pridalio.android.push.message.ToastPushMessage

internal object ClickMessageListener : OnClickListener {
    override fun onClick(message: ToastPushMessage) {
        val pushEventData = message.toGamebasePushMessage()?.toJsonString()
        val gamebaseEventMessage = GamebaseEventMessage("pushClickMessage", pushEventData)
        GamebaseEventHandlerManager.notifyAllHandlers(gamebaseEventMessage)
    }
}
