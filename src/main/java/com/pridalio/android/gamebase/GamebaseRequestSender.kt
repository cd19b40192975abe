/*
 * GamebaseWebSocket implements this contract, so callers can send a ServerRequest without
 * depending on how it travels.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.network.ResponseListener
import com.pridalio.android.gamebase.network.ServerRequest

/** Sends a request to the Gamebase server; the listener gets the answer or the error. */
interface GamebaseRequestSender {
    fun sendRequest(request: ServerRequest, listener: ResponseListener)
}
