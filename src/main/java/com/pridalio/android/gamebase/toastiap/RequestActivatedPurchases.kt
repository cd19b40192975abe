/*
 * Fetches the store's activated purchases once the IAP precondition check passes. Every receipt
 * returned is passed to notifyPurchased before the caller's callback gets the full list. The store
 * call runs on the main dispatcher. The result arrives through the lambda handed to the store, not
 * through this function's return.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.invokeCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GamebaseToastIap.requestActivatedPurchases(
    activity: Activity,
    callback: GamebaseDataCallback<List<PurchasableReceipt>>
) {
    val iapCheckResult = checkBeforeIapApiCall(purchaseInitializer)
    // When the check fails, the callback gets its error and the store is never contacted.
    if (!Gamebase.isSuccess(iapCheckResult)) {
        callback.invokeCallback(null, iapCheckResult)
        return
    }

    withContext(Dispatchers.Main) {
        // The purchasable is read inside the main-thread block, so the null check and the call use
        // the same value.
        val purchasable = this@requestActivatedPurchases.purchasable
        if (purchasable != null) {
            purchasable.requestActivatedPurchases(activity, storeCode) { purchasableReceipts: List<PurchasableReceipt>?, exception: GamebaseException? ->
                purchasableReceipts?.let { receipts ->
                    for (singleReceipt in receipts) {
                        // The store's exception goes along with every receipt, so notifyPurchased
                        // sees the same error state for each one.
                        notifyPurchased(storeCode, singleReceipt, exception)
                    }
                }
                callback.invokeCallback(purchasableReceipts, exception)
            }
        } else {
            // Without a purchasable, the caller gets an error instead of the callback never
            // firing.
            callback.invokeCallback(null, ToastIapErrors.purchasableUnavailable())
        }
    }
}
