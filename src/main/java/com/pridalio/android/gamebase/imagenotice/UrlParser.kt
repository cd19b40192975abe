/*
 * Splits a URL string into scheme, host, the "action" query value and the other query params, and
 * defines equality over those four, so query order does not matter. A null or malformed URL leaves
 * every field null and the map empty.
 */
package com.pridalio.android.gamebase.imagenotice

import java.net.URI

class UrlParser(val url: String?) {

    var scheme: String? = null
    var host: String? = null

    var action: String? = null
    val queryParams = mutableMapOf<String, String>()

    init {
        try {
            URI(url!!).run {
                this@UrlParser.scheme = this.scheme
                this@UrlParser.host = this.host

                // Only parts containing "=" are kept. "a=b=c" keeps "b" for key a, a repeated key
                // keeps its last value, and action never enters queryParams.
                query?.split("&")?.filter { it.contains("=") }?.forEach { param ->
                    val pair = param.split("=")

                    if (pair.size > 1) {
                        if (pair[0] == "action") {
                            action = pair[1]
                        } else {
                            queryParams[pair[0]] = pair[1]
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is UrlParser) {
            scheme == other.scheme &&
                    host == other.host &&
                    action == other.action &&
                    queryParamsEqual(other.queryParams)
        } else {
            false
        }
    }

    private fun queryParamsEqual(other: Any?): Boolean {
        try {
            // The map is compared entry by entry, so key order does not affect the result.
            val otherParams = other as Map<*, *>
            if (queryParams.size != otherParams.size) {
                return false
            }

            queryParams.entries.forEach { (key, value) ->
                if (!otherParams.containsKey(key)) {
                    return false
                }

                if (otherParams[key] != value) {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Built from the same four fields as equals, so parsers that are equal also have equal
        // hash codes.
        var result = scheme?.hashCode() ?: 0

        result = 31 * result + (host?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + queryParams.hashCode()

        return result
    }
}
