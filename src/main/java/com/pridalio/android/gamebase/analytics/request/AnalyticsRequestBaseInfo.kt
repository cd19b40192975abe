/*
 * App and player identity that PresenceRequest copies into each request; nullable fields are sent
 * only when set.
 */
package com.pridalio.android.gamebase.analytics.request

internal data class AnalyticsRequestBaseInfo(val appId: String, val clientVersion: String, val serverApiVersion: String) {
    // optional config
    var playerId: String? = null
    var userId: String? = null
    var idPCode: String? = null
    var thirdIdPCode: String? = null
}
