/*
 * Declares the contract a purchase module implements: it is set up through init with a
 * GamebaseToastIapConfiguration, then fetches product details, lists consumable or activated
 * receipts and runs purchases, each answering through a callback. The @Keep annotation stops code
 * shrinking from removing or renaming the interface.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener
import org.json.JSONObject

/**
 * A callback gets a null exception on success and null data on failure.
 */
@Keep
interface GamebaseToastPurchasable {
    fun isInitialized(): Boolean

    /**
     * The parameter is nullable, so null is accepted here.
     */
    fun setPurchaseUpdateListener(listener: PurchaseUpdatedListener?)

    fun init(configuration: GamebaseToastIapConfiguration)

    fun requestProductDetails(activity: Activity, storeCode: String, callback: (consumables: List<PurchasableItem>?, subscriptions: List<PurchasableItem>?, exception: GamebaseException?) -> Unit)

    /**
     * Unlike the other queries, this one accepts a null activity.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, callback: (receiptList: List<PurchasableReceipt>?, errorInfo: GamebaseException?) -> Unit)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (receiptList: List<PurchasableReceipt>?, errorInfo: GamebaseException?) -> Unit)

    /**
     * Buys by Gamebase item sequence number rather than by store product ID.
     */
    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, callback: (result: PurchasableReceipt?, errorInfo: GamebaseException?) -> Unit)

    /**
     * This overload buys the store's product (marketItemId) of a Gamebase product, with the game's
     * developer payload.
     */
    fun purchase(activity: Activity, storeCode: String, marketItemId: String, gamebaseProductId: String, gamebasePayload: JSONObject, developerPayload: String?, callback: (result: PurchasableReceipt?, errorInfo: GamebaseException?) -> Unit)
}
