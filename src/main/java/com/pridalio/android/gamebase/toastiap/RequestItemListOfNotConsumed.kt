/*
 * Fetches consumable purchases that are not yet consumed. Each receipt is passed to
 * notifyPurchased, and then the caller's callback receives the whole list. Unlike the
 * activated-purchases request, it runs no precondition check and does not switch to the main
 * dispatcher.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.invokeCallback

internal suspend fun GamebaseToastIap.requestItemListOfNotConsumedCoroutine(
    activity: Activity,
    callback: GamebaseDataCallback<List<PurchasableReceipt>>
) {
    val purchasable = this@requestItemListOfNotConsumedCoroutine.purchasable
    if (purchasable != null) {
        // If the store returns a null list, no notifications are sent, but the callback still
        // fires with its exception.
        purchasable.requestConsumablePurchases(activity, storeCode) { purchasableReceipts: List<PurchasableReceipt>?, exception: GamebaseException? ->
            purchasableReceipts?.let { receipts ->
                for (singleReceipt in receipts) {
                    notifyPurchased(storeCode, singleReceipt, exception)
                }
            }
            callback.invokeCallback(purchasableReceipts, exception)
        }
    } else {
        // A missing purchasable is reported through the callback with an error.
        callback.invokeCallback(null, ToastIapErrors.purchasableUnavailable())
    }
}
