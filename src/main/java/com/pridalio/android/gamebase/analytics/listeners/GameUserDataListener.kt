/*
 * Every argument is nullable, so an implementation must cope with any of them missing, userLevel
 * included.
 */
package com.pridalio.android.gamebase.analytics.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Hears each purchase result, with the user's level at that time. */
interface GameUserDataListener : GamebaseAnalyticsListener {
    fun onPurchase(
        appKey: String?, storeCode: String?, itemSeq: Long?, productId: String?,
        purchasePayloadString: String?, purchasableReceipt: PurchasableReceipt?, userLevel: Int?,
        exception: GamebaseException?
    )
}
