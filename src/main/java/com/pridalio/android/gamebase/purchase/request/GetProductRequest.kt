/*
 * Asks for one product, sending its Gamebase product ID as the gamebaseProductId parameter.
 */
package com.pridalio.android.gamebase.purchase.request

internal class GetProductRequest(val gamebaseProductId: String) : PurchaseRequest("getProductWithGamebaseProductId") {
    init {
        putParameter("gamebaseProductId", gamebaseProductId)
    }
}
