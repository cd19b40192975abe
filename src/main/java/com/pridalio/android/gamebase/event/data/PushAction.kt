/*
 * Holds one notification button tap and parses it from JSON with Gson; from gives null for a null
 * JSON text.
 */
package com.pridalio.android.gamebase.event.data

import com.google.gson.Gson
import com.pridalio.android.gamebase.base.ValueObject

/**
 * A tap on a notification button as the game sees it: the action type, the message and a
 * reply's text.
 */
class PushAction(val actionType: String, val message: PushMessage?, val userText: String?) : ValueObject() {

    companion object {
        @JvmStatic
        fun from(json: String): PushAction? = Gson().fromJson(json, PushAction::class.java)
    }
}
