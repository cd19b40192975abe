/*
 * Builds the list of purchasable items by running two lookups concurrently: the Gamebase server
 * product list and the store's product details. It then keeps only the products that appear in
 * both. The precondition check, the server result and the store result are each checked in that
 * order. The first failure is reported with null data and ends the call. The callback is notified
 * exactly once on every path.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.callback.DataCallbackNotifier
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun GamebaseToastIap.requestItemListPurchasableInternalCoroutine(callback: GamebaseDataCallback<List<PurchasableItem>>?, requestItemType: RequestItemType, activity: Activity): Unit = coroutineScope {
    // if unable to working purchase module, notify failure.
    val iapCheckResult = checkBeforeIapApiCall(purchaseInitializer)
    if (!Gamebase.isSuccess(iapCheckResult)) {
        DataCallbackNotifier.notifyResult(callback, null, iapCheckResult)
        return@coroutineScope
    }

    // Both lookups start together inside coroutineScope, so neither waits for the other to begin.
    val itemListFromGamebaseServer = async {
        fetchProductList(requestItemType)
    }

    val itemListFromStore = async {
        fetchProductDetails(activity, requestItemType)
    }

    // The server result is checked first, so a server error wins over a store error.
    val productList = itemListFromGamebaseServer.await()
    if (!Gamebase.isSuccess(productList.exception)) {
        DataCallbackNotifier.notifyResult(callback, null, productList.exception)
        return@coroutineScope
    }

    val storeItemList = itemListFromStore.await()
    if (!Gamebase.isSuccess(storeItemList.exception)) {
        DataCallbackNotifier.notifyResult(callback, null, storeItemList.exception)
        return@coroutineScope
    }

    // Each server product is matched to the first store item with the same marketItemId. A copy of
    // that item then takes the server's id and name. For example, with server ids A and B and
    // store items B and C, the result holds only B. If the server returns null data, the result is
    // empty.
    val purchasableItems = productList.data?.mapNotNull { product ->
        storeItemList.data?.firstOrNull { item ->
            item.marketItemId == product.marketItemId
        }?.copyPurchasableItem()?.apply {
            gamebaseProductId = product.gamebaseProductId
            itemName = product.gamebaseProductName
            // An item is active only if both the store and the server mark it active.
            isActive = isActive && product.isActive
        }
    } ?: emptyList()

    DataCallbackNotifier.notifyResult(callback, purchasableItems, null)
}
