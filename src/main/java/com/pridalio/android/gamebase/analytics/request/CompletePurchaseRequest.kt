/*
 * Builds a completePurchase presence request whose payload carries the payment sequence and, when
 * given, the player's metadata map, on top of the common fields PresenceRequest adds.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * Request sent to notify Gamebase of in-app purchases completed by the player.
 */
@Suppress("PrivatePropertyName", "TooManyFunctions")
internal class CompletePurchaseRequest(
    paymentSeq : String,
    gameUserData : GameUserData?,
    baseInfo : AnalyticsRequestBaseInfo,
) : PresenceRequest("completePurchase", baseInfo) {

    companion object {
        private const val KEY_USER_META_DATA = "userMetaData"
        private const val KEY_PAY_SEQ = "paySeq"
    }

    init {
        // A null gameUserData omits the userMetaData key; paySeq is always put.
        gameUserData?.let {
            putPayload(KEY_USER_META_DATA, it.toMap())
        }
        putPayload(KEY_PAY_SEQ, paymentSeq)
    }
}
