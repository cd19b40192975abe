/*
 * Both public entry points wrap their callback into a single private send lambda. That lambda is
 * stored with the socket it went out on, under a fresh transaction id in the pending map. A
 * response, a connection failure or a timeout all go through complete. complete removes the entry,
 * so only the first of these answers the caller. Listener runs on OkHttp's thread and posts every
 * callback and push to the main looper. A single mutable socket field, guarded by this object's
 * monitor, is cleared on failure so that the next send reconnects.
 */
package com.pridalio.android.gamebase

import android.os.Handler
import android.os.Looper
import com.pridalio.android.ToastSdk
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.WebSocketSession
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.network.ResponseListener
import com.pridalio.android.gamebase.network.ServerRequest
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.WebSocketCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The connection to the Gamebase server: one WebSocket at serverUrl + "/gamebase", opened on the
 * first request and again after it fails. Each request goes out as one JSON text under a new
 * transaction id; the answer with that id, the connection's failure or the request's timeout
 * completes its callback, on the main thread. Messages without a transaction id are server pushes.
 */
class GamebaseWebSocket(
    private val serverUrl: String,
    private val pushListener: ServerPushListener
) : GamebaseRequestSender, WebSocketSession {

    /**
     * Records the socket a request used, so a failure fails only the requests sent through that
     * socket. timeout is lateinit because its Runnable is built after the Pending object.
     */
    private class Pending(val socket: WebSocket, val answer: (WebSocketResponse?, GamebaseException?) -> Unit) {
        lateinit var timeout: Runnable
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = ConcurrentHashMap<String, Pending>()
    /**
     * Starts at 0, so the first transaction id is "1"; ids are unique for the life of this object.
     */
    private val lastTransactionId = AtomicLong()
    private var socket: WebSocket? = null

    fun send(request: ServerRequest, callback: WebSocketCallback) {
        send(request) { response, error -> callback.onResponse(this, response, error) }
    }

    override fun sendRequest(request: ServerRequest, listener: ResponseListener) {
        send(request) { response, error -> listener.onResponse(request, response, error) }
    }

    private fun send(request: ServerRequest, answer: (WebSocketResponse?, GamebaseException?) -> Unit) {
        val transactionId = lastTransactionId.incrementAndGet().toString()
        val socket = connection()
        val waiting = Pending(socket, answer)
        waiting.timeout = Runnable {
            complete(transactionId, null, GamebaseException(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT,
                    "No answer to ${request.apiId} within ${request.timeoutSec} s"))
        }
        // The entry is registered and the timeout scheduled before sending, so an answer that
        // arrives at once still finds its entry.
        pending[transactionId] = waiting
        // A timeoutSec of 5, for example, schedules the timeout 5000 ms later.
        mainHandler.postDelayed(waiting.timeout, request.timeoutSec * 1000L)
        Logger.v(TAG, "send ${request.apiId} ($transactionId)")
        socket.send(request.toJsonString(transactionId))
    }

    @Synchronized
    private fun connection(): WebSocket = socket ?: ToastSdk.getHttpClient().newWebSocket(
            Request.Builder().url("$serverUrl/gamebase").build(), Listener()).also { socket = it }

    private fun complete(transactionId: String, response: WebSocketResponse?, error: GamebaseException?) {
        // The atomic remove lets only the first of response, failure or timeout through; later or
        // duplicate answers find nothing and return.
        val waiting = pending.remove(transactionId) ?: return
        mainHandler.removeCallbacks(waiting.timeout)
        // The callback is posted even when complete runs on the socket thread, so callers always
        // receive it on the main thread.
        mainHandler.post { waiting.answer(response, error) }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val response = WebSocketResponse(text)
            val transactionId = response.transactionId
            // A message with a transaction id answers a request; one without it is treated as a
            // server push.
            if (transactionId != null) {
                complete(transactionId, response, null)
            } else {
                val push = ValueObject.fromJson(text, ServerPushData::class.java)
                mainHandler.post { pushListener.onServerPushData(push) }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.w(TAG, "connection failed: $t")
            synchronized(this@GamebaseWebSocket) {
                // The identity check ensures that the failure of an old socket does not clear a
                // newer replacement.
                if (socket === webSocket) socket = null
            }
            // ConcurrentHashMap iteration tolerates the removals that complete makes during the
            // loop.
            for ((transactionId, waiting) in pending) {
                if (waiting.socket === webSocket) complete(transactionId, null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, t))
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseWebSocket"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket"
    }
}
