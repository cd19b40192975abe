/*
 * Turns the store library's activated-purchases response into the Gamebase callback. A successful
 * result passes each purchase converted with toPurchasableReceipt and no error. A failed result
 * passes no list and the result turned into a GamebaseException.
 * PurchaseIAPAdapter.requestActivatedPurchases creates one instance per request around its
 * caller's callback.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.purchase.toastiap.converter.*
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapResult

internal class ActivatedPurchasesListener(
    private val callback: (
        receiptList: List<PurchasableReceipt>?,
        errorInfo: GamebaseException?
    ) -> Unit
) : ToastGbIapPurchasesResponseListener {

    override fun onPurchasesResponse(
        resultStoreCode: String,
        result: ToastGbIapResult,
        purchases: List<ToastGbIapPurchase>?
    ) {
        if (result.isSuccess) {
            Logger.d(
                "PurchaseIAPAdapter",
                "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases"
            )
            // A null purchases list stays null here and is not replaced by an empty list, so a
            // success can arrive with no list at all.
            callback(
                purchases?.map { it.toPurchasableReceipt() },
                null
            )
        } else {
            // The domain string is the adapter's class name, so these errors carry the same domain
            // as errors raised inside PurchaseIAPAdapter.
            val errorInfo = result.toGamebaseException("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter")
            Logger.w(
                "PurchaseIAPAdapter",
                "requestActivatedPurchases.onPurchasesResponse() is failed : $errorInfo"
            )
            callback(null, errorInfo)
        }
    }
}
