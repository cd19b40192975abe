/*
 * Fetches receipts that were bought but not consumed, once the IAP precondition check passes. A
 * failed check goes straight to the callback with null data, and nothing is switched onto the main
 * dispatcher.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.DataCallbackNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GamebaseToastIap.requestItemListOfNotConsumedCoroutine(callback: GamebaseDataCallback<List<PurchasableReceipt>>, activity: Activity) {
    val iapCheckResult = checkBeforeIapApiCall(purchaseInitializer)
    if (!Gamebase.isSuccess(iapCheckResult)) {
        DataCallbackNotifier.notifyResult(callback, null, iapCheckResult)
        return
    }

    withContext(Dispatchers.Main) {
        // The arguments come in activity-then-callback order, so this calls a different overload,
        // not this function recursively.
        requestItemListOfNotConsumedCoroutine(activity, callback)
    }
}
