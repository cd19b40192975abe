/*
 * Unlike in PurchasedListener, every argument may be null, so a failed request can still be
 * reported through its exception alone.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Hears the outcome of every purchase request, errors included. */
interface PurchaseResultListener : PurchaseListener {
    fun onPurchaseResult(
        appKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        receipt: PurchasableReceipt?,
        exception: GamebaseException?
    )
}
