/*
 * Holds one received push message, read from JSON with Gson through from and written back through
 * ValueObject's JSON conversion, which is also its string form.
 */
package com.pridalio.android.gamebase.event.data

import com.google.gson.Gson
import com.pridalio.android.gamebase.base.ValueObject

/**
 * A push message as the game sees it; extras is a JSON text. Its string form is its JSON.
 */
class PushMessage(val id: String, val title: String?, val body: String?, val extras: String?) : ValueObject() {

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun from(json: String): PushMessage? = Gson().fromJson(json, PushMessage::class.java)
    }
}
