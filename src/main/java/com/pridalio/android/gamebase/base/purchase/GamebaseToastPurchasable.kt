package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener
import org.json.JSONObject

@Keep
interface GamebaseToastPurchasable {
    fun isInitialized(): Boolean

    fun setPurchaseUpdateListener(listener: PurchaseUpdatedListener)

    fun init(configuration: GamebaseToastIapConfiguration)

    /**
     * Exception parameters are non-null, so every callback receives an exception object, even on
     * success.
     */
    fun requestProductDetails(activity: Activity, storeCode: String, callback: (List<PurchasableItem>, List<PurchasableItem>, GamebaseException) -> Unit)

    fun requestConsumablePurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>, GamebaseException) -> Unit)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>, GamebaseException) -> Unit)

    fun purchase(activity: Activity, itemId: String, userId: Long, developerPayload: JSONObject, callback: (PurchasableReceipt, GamebaseException) -> Unit)

    /**
     * This overload takes storeCode, productId, a string user id and paymentSeq instead of itemId.
     */
    fun purchase(activity: Activity, storeCode: String, productId: String, gameUserId: String, developerPayload: JSONObject, paymentSeq: String, callback: (PurchasableReceipt, GamebaseException) -> Unit)
}
