/*
 * Wraps the game's purchase listener. It logs every update, drops failed results, and forwards the
 * rest to the game.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener

class PurchaseUpdateLogger internal constructor(
    private val gameListener: () -> PurchaseUpdatedListener?
) : PurchaseUpdatedListener {

    override fun onPurchaseUpdated(storeCode: String, purchasableResult: PurchasableResult) {
        Logger.d("GamebaseToastIap", "onPurchaseUpdated($storeCode, $purchasableResult)")

        if (purchasableResult.isFailure) {
            return
        }
        // The game listener is fetched on each call, so the listener current at that moment is
        // used. A null listener simply receives nothing.
        gameListener()?.onPurchaseUpdated(storeCode, purchasableResult)
    }

}
