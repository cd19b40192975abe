/*
 * Wraps a nullable ticket string as a value object that is parsed from JSON through from() and
 * written back out as JSON by toString().
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

data class ShortTermTicketInfo(val ticket: String?) : ValueObject() {

    companion object {

        @JvmStatic
        fun from(json: String?): ShortTermTicketInfo? {
            var result: ShortTermTicketInfo? = null
            if (json != null) {
                // Any parse failure is swallowed and gives null, the same result as a null input.
                try {
                    result = ValueObject.fromJson(json, ShortTermTicketInfo::class.java)
                } catch (e: Exception) {
                    result = null
                }
            }
            return result
        }

    }

    override fun toString(): String {
        return this.toJsonString()
    }

}
