/*
 * Starts IAP purchases on the main dispatcher after the precondition check passes. A
 * sequence-number overload calls purchasable directly. The class flow first resolves a Gamebase
 * product id to a product and then hands off to GamebaseToastIapRequestPurchaseProduct. In both
 * flows, failures reach the callback with null data. The class flow also reports a failure through
 * notifyPurchased, but only when purchasable is missing or an exception is thrown; precondition
 * and lookup failures skip it.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.DataCallbackNotifier
import com.pridalio.android.gamebase.callback.ResultCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GamebaseToastIap.requestPurchaseCoroutine(callback: GamebaseDataCallback<PurchasableReceipt>?, activity: Activity, itemSeq: Long) {
    val iapCheckResult = checkBeforeIapApiCall(purchaseInitializer)
    if (!Gamebase.isSuccess(iapCheckResult)) {
        DataCallbackNotifier.notifyResult(callback, null, iapCheckResult)
        return
    }
    withContext(Dispatchers.Main) {
        // The elvis fallback runs when purchasable is null, or when purchase itself yields null,
        // and reports purchasableUnavailable.
        purchasable?.purchase(activity, storeCode, itemSeq, buildUserInfo(), { receipt: PurchasableReceipt?, exception: GamebaseException? ->
            notifyPurchaseResult(configuration.appKey, storeCode, itemSeq, null, null, receipt, exception)
            DataCallbackNotifier.notifyResult(callback, receipt, exception)
        }) ?: DataCallbackNotifier.notifyResult(callback, null, PurchaseExceptions.purchasableUnavailable())
    }
}

/**
 * Checks the IAP state, looks up the requested product and starts the purchase on the main thread.
 */
internal class GamebaseToastIapRequestPurchase(
    val iap: GamebaseToastIap,
    val callback: GamebaseDataCallback<PurchasableReceipt>,
    val gamebaseProductId: String,
    val activity: Activity,
    val payload: String
) {
    suspend operator fun invoke(): Unit {
        val checkResult = iap.checkBeforeIapApiCall(iap.purchaseInitializer)
        if (!Gamebase.isSuccess(checkResult)) {
            ResultCallbacks.deliver(callback, null, checkResult)
            return
        }

        val dataOut = iap.fetchProduct(gamebaseProductId)
        if (!Gamebase.isSuccess(dataOut.exception)) {
            ResultCallbacks.deliver(callback, null, dataOut.exception)
            return
        }
        try {
            // If the lookup succeeded but returned null data, the !! throws here and the catch
            // below reports the error.
            val product = dataOut.data!!
            if (iap.purchasable != null) {
                // The product is only handed off when purchasable exists; the purchase flow then
                // runs on the main dispatcher.
                withContext(Dispatchers.Main) {
                    GamebaseToastIapRequestPurchaseProduct(this@GamebaseToastIapRequestPurchase, product).run()
                }
            } else {
                // The null before gamebaseProductId fills the position where the sequence-number
                // overload passes itemSeq.
                GamebaseToastIap.notifyPurchased(
                    iap,
                    iap.configuration.appKey,
                    iap.storeCode,
                    null,
                    gamebaseProductId,
                    payload,
                    null,
                    ToastIapErrors.purchasableNotInitialized()
                )
                ResultCallbacks.deliver(callback, null, ToastIapErrors.purchasableNotInitialized())
            }
        } catch (e: Exception) {
            // Any exception from the hand-off, including the null-data case, is wrapped as code
            // 4999 under this class's domain string.
            val error = GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 4999, e)
            GamebaseToastIap.notifyPurchased(
                iap,
                iap.configuration.appKey,
                iap.storeCode,
                null,
                gamebaseProductId,
                payload,
                null,
                error
            )
            ResultCallbacks.deliver(callback, null, error)
        }
    }
}
