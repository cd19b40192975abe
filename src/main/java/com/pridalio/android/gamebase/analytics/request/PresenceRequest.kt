/*
 * Base for the analytics requests: a presence WebSocketRequest with the given apiId, filled with
 * the identity and device fields that all subclasses share. Its init runs before any subclass
 * init, so subclass payload entries come afterwards.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

internal open class PresenceRequest(apiId : String, baseInfo : AnalyticsRequestBaseInfo) : WebSocketRequest(
    "presence",
    apiId,
    baseInfo.serverApiVersion,
    baseInfo.appId,
    baseInfo.playerId,
    5) {
    init {
        // userId goes in the header and the IdP codes go in the payload, each only when non-null.
        baseInfo.userId?.let {
            putHeader("userId", it)
        }
        baseInfo.idPCode?.let {
            putPayload("idPCode", it)
        }
        baseInfo.thirdIdPCode?.let {
            putPayload("thirdIdPCode", it)
        }
        putPayload("appId", baseInfo.appId)
        putPayload("clientVersion", baseInfo.clientVersion)
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        putPayload("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
    }
}
