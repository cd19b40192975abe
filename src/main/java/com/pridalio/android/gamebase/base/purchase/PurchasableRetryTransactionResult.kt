/*
 * Splits the receipts of a purchase retry into those that succeeded and those that failed; both
 * lists start empty.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

class PurchasableRetryTransactionResult : ValueObject() {
    var successList: List<PurchasableReceipt> = emptyList()
    var failList: List<PurchasableReceipt> = emptyList()
}
