/*
 * The item id and receipt are non-null types here, unlike PurchaseResultListener's arguments.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Hears each purchase that succeeded with a receipt. */
interface PurchasedListener : PurchaseListener {
    fun onPurchased(itemId: String, receipt: PurchasableReceipt)
}
