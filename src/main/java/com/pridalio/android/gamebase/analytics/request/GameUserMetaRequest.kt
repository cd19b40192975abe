/*
 * A setUserMeta request that carries the player's GameUserData map as userMetaData, added after
 * PresenceRequest's common fields.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData

@Suppress("PrivatePropertyName", "TooManyFunctions")
internal class GameUserMetaRequest(gameUserData: GameUserData, baseInfo : AnalyticsRequestBaseInfo) : SetUserMetaRequest(baseInfo) {

    init {
        putPayload("userMetaData", gameUserData.toMap())
    }
}
