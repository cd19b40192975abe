/*
 * Turns each push action into a pushClickAction GamebaseEventMessage, whose data is the converted
 * action's JSON string or null, and passes it to GamebaseEventHandlerManager.notifyAllHandlers.
 */
package com.pridalio.android.gamebase.push

import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.push.listener.OnActionListener
import com.pridalio.android.push.listener.PushAction

internal object ActionListener : OnActionListener {
    override fun onAction(action: PushAction) {
        val actionEventData = action.toGamebasePushAction()?.toJsonString()
        val gamebaseEventMessage = GamebaseEventMessage("pushClickAction", actionEventData)
        GamebaseEventHandlerManager.notifyAllHandlers(gamebaseEventMessage)
    }
}
