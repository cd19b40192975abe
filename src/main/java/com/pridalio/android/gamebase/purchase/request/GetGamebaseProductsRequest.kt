/*
 * Asks for the Gamebase product list and adds no parameters of its own.
 */
package com.pridalio.android.gamebase.purchase.request

internal class GetGamebaseProductsRequest : PurchaseRequest("getGamebaseProducts")
