/*
 * Receives each purchase result the store reports on its own, together with the store's code.
 */
package com.pridalio.android.gamebase.base.purchase.data

/** Hears the purchases that the store reports outside a purchase request. */
interface PurchaseUpdatedListener {
    fun onPurchaseUpdated(storeCode: String, purchasableResult: PurchasableResult)
}
