/*
 * The session that carried the request comes back together with the nullable answer and error, and
 * a Kotlin lambda suffices.
 */
package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.websocket.WebSocketSession

/** Receives the answer to one request sent with GamebaseWebSocket.send, or its error. */
fun interface WebSocketCallback {
    fun onResponse(webSocket: WebSocketSession, response: WebSocketResponse?, error: GamebaseException?)
}
