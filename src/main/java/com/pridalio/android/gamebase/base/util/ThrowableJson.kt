package com.pridalio.android.gamebase.base.util

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONException
import org.json.JSONObject

object ThrowableJson {
    private const val UNKNOWN_CODE = -1

    /**
     * Convert the Throwable object to JSONObject.
     *
     * @param e The object of Throwable
     * @return The Throwable object as JSONObject
     * @throws JSONException If unable to convert
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun toJson(e: Throwable?): JSONObject {
        val jsonObject: JSONObject
        // A null throwable yields an empty object, not an error.
        if (e == null) {
            jsonObject = JSONObject()
        } else {
            if (e is GamebaseException) {
                // GamebaseException builds its own JSON, so its cause chain is not walked here.
                jsonObject = e.toJson()
            } else {
                jsonObject = JSONObject()
                // Class.toString adds a prefix, e.g. "class java.io.IOException".
                jsonObject.put("domain", e.javaClass.toString())
                jsonObject.put("code", UNKNOWN_CODE)
                jsonObject.put("message", e.message)

                val cause = e.cause
                // A cause that is the throwable itself is skipped, which would otherwise recurse
                // forever.
                if (cause != null && cause !== e) {
                    jsonObject.put("error", toJson(cause))
                }
            }
        }
        return jsonObject
    }

    /**
     * Convert the Throwable object to JSONObject as String.
     *
     * @param e The object of Throwable
     * @return The String of Throwable object converted to JSONObject
     * @throws JSONException If unable to convert
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun toJsonString(e: Throwable?): String {
        return toJson(e).toString()
    }
}
