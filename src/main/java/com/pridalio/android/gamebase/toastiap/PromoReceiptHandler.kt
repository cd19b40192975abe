/*
 * Picks out promotion receipts from a receipt list and broadcasts the newest one to every
 * registered event handler. Errors and missing lists are ignored silently.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

internal object PromoReceiptHandler {
    fun handlePromoReceipts(receipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
        if (!Gamebase.isSuccess(exception)) {
            return
        }

        if (receipts == null) {
            return
        }

        // Only receipts whose purchaseType is exactly "Promo" are kept.
        val promoReceipts = receipts.filter { it.purchaseType == "Promo" }
        // Only the most recent promotion receipt is reported.
        val latestPromoReceipt = promoReceipts.maxByOrNull { it.purchaseTime } ?: return
        // The receipt goes out as a "purchaseUpdated" event message whose payload is the receipt's
        // JSON string.
        GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage("purchaseUpdated", latestPromoReceipt.toJsonString()))
    }
}
