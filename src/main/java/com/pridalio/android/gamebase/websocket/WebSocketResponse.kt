/*
 * WebSocketResponse wraps one answer's JSON text and reads everything from its header. toString
 * returns the raw text unchanged.
 */
package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The server's answer to one request: the JSON text with a header (transactionId, isSuccessful,
 * resultCode, resultMessage) and the answer's fields at the top level.
 */
class WebSocketResponse(private val json: String) {
    /**
     * Invalid JSON makes the constructor throw JSONException. A missing header becomes an empty
     * object, which reads as unsuccessful.
     */
    private val header: JSONObject = JSONObject(json).optJSONObject("header") ?: JSONObject()

    /**
     * A missing transactionId and an empty one both give null.
     */
    val transactionId: String? get() = header.optString("transactionId", "").ifEmpty { null }

    fun isSuccess(): Boolean = header.optBoolean("isSuccessful", false)

    fun hasError(): Boolean = !isSuccess()

    /**
     * The result is null on success, and an empty string when a failure has no resultMessage.
     */
    fun errorMessage(): String? = if (hasError()) header.optString("resultMessage", "") else null

    /** The server's refusal as an SDK error: its result code and message, named by apiId. */
    fun toGamebaseException(domain: String, apiId: String?): GamebaseException =
        GamebaseException(domain, header.optInt("resultCode"), "$apiId: ${errorMessage()}")

    override fun toString(): String = json
}
