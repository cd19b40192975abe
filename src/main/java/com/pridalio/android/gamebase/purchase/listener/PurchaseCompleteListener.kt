/*
 * There is one call per completed purchase, with the store code it went through and its receipt.
 */
package com.pridalio.android.gamebase.purchase.listener

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseCompleteListener : PurchaseListener {
    fun onCompletePurchase(storeCode: String, purchasableReceipt: PurchasableReceipt)
}
