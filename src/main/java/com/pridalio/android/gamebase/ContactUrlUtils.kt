/*
 * Helpers behind the customer-service URL. resolveCsAccess decides from the type and the login
 * state whether a user ticket goes with the request. buildContactParams gathers URL-encoded device
 * parameters, joinQueryParams turns them into "&key=value" text, and appendQuery attaches that
 * text to a URL. Both of the first two parse the type the same way, so a misspelled type gets no
 * ticket and no device parameters.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import java.net.URI
import java.net.URLEncoder

internal const val ENCODING = "utf-8"

/**
 * Form encoding, so a space becomes "+": "a b" gives "a+b".
 */
internal fun urlEncode(value: String): String =
        URLEncoder.encode(value, ENCODING)!!

/**
 * Null or empty gives NONE. valueOf is case-sensitive, so any name that does not match exactly
 * gives NOT_DEFINED.
 */
private fun parseContactUrlType(csType: String?) = when {
    csType.isNullOrEmpty() -> ContactUrlType.NONE
    else -> try {
        ContactUrlType.valueOf(csType)
    } catch (e: IllegalArgumentException) {
        ContactUrlType.NOT_DEFINED
    }
}

/**
 * Returns whether a ticket is needed and an error. CUSTOM never uses a ticket, and GAMEBASE uses
 * one only when logged in. TOAST requires a login or fails with code 2. Other types are reported
 * but proceed with no ticket and no error.
 */
internal fun resolveCsAccess(csType: String?, uid: String?, accessToken: String?): Pair<Boolean, GamebaseException?> {
    // Both values must be non-empty: uid "u1" with a null token counts as logged out.
    val loggedIn = !uid.isNullOrEmpty() && !accessToken.isNullOrEmpty()
    // Examples: GAMEBASE with uid "u1" and token "t" gives (true, null); TOAST with no token gives
    // (false, a NOT_LOGGED_IN error).
    return when (parseContactUrlType(csType)) {
        ContactUrlType.CUSTOM -> false to null
        ContactUrlType.GAMEBASE -> loggedIn to null
        ContactUrlType.TOAST -> when {
            loggedIn -> true to null
            else -> {
                val errorMessage = "csType is 'TOAST', but not logged in."
                Logger.w("GamebaseContact", errorMessage)
                false to GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseContact", GamebaseError.NOT_LOGGED_IN, errorMessage)
            }
        }
        else -> {
            val error = "Invalid csType : \"$csType\""
            Logger.w("GamebaseContact", error)
            // NONE and NOT_DEFINED both land here, so a null type is reported as Invalid csType :
            // "null"; the report is sent, but no error comes back and the caller goes on without a
            // ticket.
            InternalReportHelper.sendInternalReport("GamebaseContact.requestContactURL", error)
            false to null
        }
    }
}

internal fun buildContactParams(
        csType: String?,
        gamebaseSystemInfo: GamebaseSystemInfo,
        configuration: ContactConfiguration? = null
) = hashMapOf<String, String>().apply {
    // Device and version parameters are sent only for the GAMEBASE type.
    if (parseContactUrlType(csType) == ContactUrlType.GAMEBASE) {
        gamebaseSystemInfo.storeCode?.let { put("storeCode", urlEncode(it)) }
        // Built with a string template, so a null appVersion is sent as the encoded word "null"
        // rather than being left out, unlike storeCode above, which is skipped when null.
        put("clientVersion", urlEncode("${gamebaseSystemInfo.appVersion}"))
        put("sdkVersion", urlEncode(gamebaseSystemInfo.sdkVersion))
        put("deviceModel", urlEncode(gamebaseSystemInfo.deviceModel))
        put("osVersion", urlEncode(gamebaseSystemInfo.osVersion))
        put("deviceCountryCode", urlEncode(gamebaseSystemInfo.countryCodeOfDevice))
        put("usimCountryCode", urlEncode(gamebaseSystemInfo.countryCodeOfUSIM))
        // osCode comes from the shared GamebaseSystemInfo instance, not from the
        // gamebaseSystemInfo argument.
        put("osCode", urlEncode(GamebaseSystemInfo.getInstance().osCodeForGamebaseServer))

        // The key is added only when the configuration has non-empty extraData; the map becomes
        // text through JsonUtil.toJson and is then encoded, so the whole object travels as one
        // parameter value.
        if (!configuration?.extraData.isNullOrEmpty()) {
            val extraJson = JsonUtil.toJson(configuration!!.extraData)
            put("extraData", urlEncode(extraJson))
        }
    }
}

/**
 * Values are used as given, so callers encode them first. Each entry gets a leading "&": {a=1,
 * b=2} gives "&a=1&b=2", in HashMap order.
 */
internal fun joinQueryParams(parameters: Map<String, String>?): String =
        if (parameters.isNullOrEmpty()) ""
        else parameters.entries.joinToString("") { (key, value) -> "&$key=$value" }

internal fun appendQuery(url: String, params: String?): String {
    val additional = when {
        params.isNullOrEmpty() -> ""
        // One leading "&" from joinQueryParams is dropped so the separator chosen below is the
        // only one: "&a=1&b=2" becomes "a=1&b=2".
        params.startsWith("&") -> params.substring(1)
        else -> params
    }
    val hasQuery = try {
        // java.net.URI gives a null or empty query when the URL has none, and it throws on text it
        // rejects, such as a space; the fallback then just looks for "?".
        URI(url).query.isNullOrEmpty().not()
    } catch (e: Exception) {
        url.contains("?")
    }
    return when {
        // Examples: "u?x=1" with "&a=1" gives "u?x=1&a=1"; "u" with "&a=1" gives "u?a=1"; empty
        // params return the URL unchanged.
        additional.isEmpty() -> url
        hasQuery -> "$url&$additional"
        else -> "$url?$additional"
    }
}
