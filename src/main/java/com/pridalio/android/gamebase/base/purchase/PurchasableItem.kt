/*
 * Holds one purchasable product as mutable properties that are read from and written to JSON; its
 * string form is that JSON.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/** A product that the game can buy: the store's product and, once joined, its Gamebase product. */
class PurchasableItem : ValueObject() {
    var itemSeq: Long = 0
    var gamebaseProductId: String? = null
    var marketItemId: String? = null
    var itemName: String? = null
    var productType: String? = null
    var price: Float = 0f
    var currency: String? = null
    var localizedPrice: String? = null
    var localizedTitle: String? = null
    var localizedDescription: String? = null
    var isActive: Boolean = false

    override fun toString(): String = toJsonString()

    companion object {
        // from parses JSON text through ValueObject.fromJson, and @JvmStatic lets Java call
        // PurchasableItem.from directly.
        @JvmStatic
        fun from(json: String): PurchasableItem = fromJson(json, PurchasableItem::class.java)
    }
}
