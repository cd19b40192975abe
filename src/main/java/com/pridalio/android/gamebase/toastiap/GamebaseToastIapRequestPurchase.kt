package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.DataCallbackNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GamebaseToastIap.requestPurchaseCoroutine(callback: GamebaseDataCallback<PurchasableReceipt>?, activity: Activity, itemSeq: Long) {
    val iapCheckResult = checkBeforeIapApiCall(gamebaseToastIapPurchaseManager)
    if (!Gamebase.isSuccess(iapCheckResult)) {
        DataCallbackNotifier.notifyResult(callback, null, iapCheckResult)
        return
    }
    withContext(Dispatchers.Main) {
        // When purchasable is null the store is never called and the callback gets
        // purchasableUnavailable.
        purchasable?.purchase(activity, storeCode, itemSeq, buildUserInfo(), { receipt: PurchasableReceipt?, exception: GamebaseException? ->
            notifyPurchaseResult(configuration.appKey, storeCode, itemSeq, null, null, receipt, exception)
            // Each result, success or failure, goes to notifyPurchaseResult before the caller's
            // callback.
            DataCallbackNotifier.notifyResult(callback, receipt, exception)
        }) ?: DataCallbackNotifier.notifyResult(callback, null, PurchaseExceptions.purchasableUnavailable())
    }
}
