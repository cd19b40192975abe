/*
 * Holds one verified purchase as mutable properties that are read from and written to JSON; it
 * prints as that JSON.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/** A purchase that the IAP server verified. */
class PurchasableReceipt : ValueObject() {
    var itemSeq: Long = 0
    var gamebaseProductId: String? = null
    var marketItemId: String? = null
    var productType: String? = null
    var price: Float = 0f
    var currency: String? = null
    /**
     * paymentSeq is the only non-null string here; it starts empty rather than null.
     */
    var paymentSeq: String = ""
    var purchaseToken: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var payload: String? = null
    /**
     * purchaseTime and expiryTime start at 0 until set.
     */
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var userId: String? = null
    var purchaseType: String? = null

    override fun toString(): String = toJsonString()
}
