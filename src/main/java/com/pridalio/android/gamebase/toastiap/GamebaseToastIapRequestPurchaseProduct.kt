/*
 * Starts a store purchase for one product, using the store code, user info and payload held by the
 * parent request. It then reports the result twice: first to GamebaseToastIap.notifyPurchased,
 * then to the parent's callback.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callback.ResultCallbacks

internal class GamebaseToastIapRequestPurchaseProduct(
    private val parent: GamebaseToastIapRequestPurchase,
    private val product: GamebaseToastIap.GamebaseProduct
) {

    fun run() {
        // When purchasable is null the whole block is skipped, so no purchase starts and neither
        // the notification nor the callback ever happens.
        parent.iap.purchasable?.run {
            // Both product ids are forced non-null here, so a null id throws before purchase is
            // called.
            purchase(
                parent.activity,
                parent.iap.storeCode,
                product.marketItemId!!,
                product.gamebaseProductId!!,
                parent.iap.buildUserInfo(),
                parent.payload,
                { purchasableReceipt: PurchasableReceipt?, gamebaseException: GamebaseException? ->
                    notifyPurchaseResult(purchasableReceipt, gamebaseException)
                }
            )
        }
    }

    private fun notifyPurchaseResult(
        purchasableReceipt: PurchasableReceipt?,
        gamebaseException: GamebaseException?
    ) {
        // Runs before the callback is delivered. It passes the parent's gamebaseProductId rather
        // than this product's, along with the receipt and exception exactly as the purchase
        // returned them.
        GamebaseToastIap.notifyPurchased(parent.iap, parent.iap.configuration.appKey, parent.iap.storeCode, null, parent.gamebaseProductId, parent.payload, purchasableReceipt, gamebaseException)
        ResultCallbacks.deliver(parent.callback, purchasableReceipt, gamebaseException)
    }
}
