/*
 * Bridges Gamebase's purchasable interface to the ToastGbIap store library. init validates the
 * configured store code and hands a built configuration to the UI thread. Product, purchase and
 * receipt queries forward to ToastGbIap and convert results and errors back into Gamebase types.
 * Purchases by item sequence first resolve a market product id through itemSeqMap, a cache that
 * each successful requestProductDetails rebuilds, and fall back to a fresh product query on a
 * miss. A per-instance flag admits one purchase at a time and is reset on each handled outcome.
 * Unsolicited purchase updates travel from ToastGbIap through a companion listener to whichever
 * Gamebase listener is currently stored.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.support.annotation.Keep

import com.pridalio.android.gamebase.InternalReportHelper
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.ZoneUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.purchase.toastiap.converter.*
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener
import com.pridalio.android.gamebase.base.util.StringUtility
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseUpdatedListener
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

@Keep
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    /**
     * Purchase-in-progress flag for this instance; while it is set, both purchase overloads answer
     * at once with GamebaseError code 4003.
     */
    private val processingPurchase = AtomicBoolean(false)
    /**
     * Cache from item sequence to market product id, holding both consumables and subscriptions;
     * only successful requestProductDetails responses write it, and requestProductId reads it.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    private var isProcessingPurchase: Boolean
        get() = processingPurchase.get()
        set(value) {
            processingPurchase.set(value)
        }

    /**
     * Returns true only when storeCode exactly equals one of the ToastGbStoreCode strings whose
     * Gamebase store module class can be loaded. The comparison keeps the original case, so a code
     * that differs only in case is rejected, and null is rejected. The reflection is redone on
     * every call; nothing is cached.
     */
    private fun isAvailableStore(storeCode: String?): Boolean {
        val allStoreCode = Utility.getStringsInClass(ToastGbStoreCode::class.java.name, true)
        val availableStoreCode = mutableListOf<String>()
        allStoreCode.forEach {
            try {
                // Locale.ROOT keeps the lower-casing independent of the device language, so the
                // probed package name is the same on every device.
                val lowerStoreCode = it.toLowerCase(Locale.ROOT)
                // Probes for the module by class name. For example, a code "Xyz" becomes "xyz",
                // and the probe is com.pridalio.android.gamebase.purchase.xyz.Purchase followed by
                // StringUtility.capitalize("xyz"). A ClassNotFoundException only leaves that code
                // out.
                Class.forName("com.pridalio.android.gamebase.purchase.$lowerStoreCode.Purchase${StringUtility.capitalize(lowerStoreCode)}")
                availableStoreCode.add(it)
            } catch (e: ClassNotFoundException) {
                // No-op
            }
        }

        return availableStoreCode.contains(storeCode)
    }

    /**
     * Returns early, after logging and an internal report, when the store module is missing or
     * storeIdMap has no entry for the store code; in those cases InitRunnable is never run.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration) {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // The update listener is registered before any check, so it stays registered even when
        // init returns early.
        ToastGbIap.setPurchaseUpdatedListener(toastPurchaseUpdateListener)
        // Alpha is tested before beta, and every other zone type, unknown ones included, maps to
        // REAL.
        val zone = when {
            ZoneUtil.isAlpha(gbIapConfiguration.zoneType) -> ToastGbServiceZone.ALPHA
            ZoneUtil.isBeta(gbIapConfiguration.zoneType) -> ToastGbServiceZone.BETA
            else -> ToastGbServiceZone.REAL
        }

        val builder = ToastGbIapConfiguration
            .newBuilder(gbIapConfiguration.activity.applicationContext)
            .setAppKey(gbIapConfiguration.appKey)
            .setServiceZone(zone)

        val storeCode = gbIapConfiguration.storeCode
        if (!isAvailableStore(storeCode)) {
            val message = "The storeCode($storeCode) module is not included in this build."
            Logger.e(TAG, message)
            InternalReportHelper.sendInternalReport("PurchaseIAPAdapter.init()", message)
            return
        }

        if (gbIapConfiguration.storeIdMap.containsKey(storeCode) == false) {
            val message = "The storeCode($storeCode) is defined in Gamebase IAP Console."
            Logger.e(TAG, message)
            InternalReportHelper.sendInternalReport("PurchaseIAPAdapter.init()", message)
            return
        }
        // Only the single configured store is added to the builder.
        builder.addStore(storeCode)

        // runOnUiThread runs InitRunnable at once when init is already on the UI thread and
        // otherwise posts it. Callers therefore cannot assume initialization has finished when
        // init returns.
        gbIapConfiguration.activity.runOnUiThread(InitRunnable(builder, gbIapConfiguration))
    }

    /**
     * Reports ToastGbIap's own state, not whether init here passed its checks.
     */
    override fun isInitialized(): Boolean {
        return ToastGbIap.isInitialized()
    }

    /**
     * Stores the listener in the companion reference that all adapter instances share; passing
     * null stops purchase updates from being forwarded.
     */
    override fun setPurchaseUpdateListener(listener: PurchaseUpdatedListener?) {
        Logger.d(TAG, "setPurchaseUpdateListener()")

        gbPurchaseUpdateListener.set(listener)
    }

    /**
     * On success, the returned lists also rebuild itemSeqMap before the callback runs, so later
     * purchases by item sequence see the latest catalogue.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (consumables: List<PurchasableItem>?, subscriptions: List<PurchasableItem>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        ToastGbIap.requestProductDetails(activity,
            storeCode,
            object : ToastGbIapProductDetailsResponseListener {
                override fun onProductDetailsResponse(
                    resultStoreCode: String,
                    result: ToastGbIapResult,
                    consumables: List<ToastGbIapProduct>?,
                    subscriptions: List<ToastGbIapProduct>?
                ) {
                    if (result.isSuccess) {
                        Logger.d(
                            TAG,
                            "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $consumables, $subscriptions"
                        )
                        itemSeqMap.apply {
                            // Clearing first drops item sequences that are absent from this
                            // response; a failed response leaves the previous cache untouched.
                            clear()
                            consumables?.forEach {
                                put(it.productSeq.toItemSeq(), it.productId)
                            }
                            // Subscriptions are put after consumables, so when both share an item
                            // sequence the subscription's product id is the one cached.
                            subscriptions?.forEach {
                                put(it.productSeq.toItemSeq(), it.productId)
                            }
                        }

                        // Null input lists stay null in the callback and are not turned into empty
                        // lists.
                        val consumableList = consumables?.map { it.toPurchasableItem() }
                        val subscriptionList = subscriptions?.map { it.toPurchasableItem() }
                        callback(consumableList, subscriptionList, null)
                    } else {
                        val exception =
                            result.toGamebaseException(DOMAIN)
                        Logger.w(
                            TAG,
                            "requestProductDetails.onProductDetailsResponse() is failed : $exception"
                        )
                        callback(null, null, exception)
                    }
                }
            })
    }

    /**
     * Resolves an item sequence to a market product id in three steps: reject sequences below 1,
     * answer from the given map, then query product details. Every path calls callback exactly
     * once, and each success carries a non-null id with a null error.
     */
    private fun requestProductId(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        itemSeqMap: Map<Long, String>,
        callback: (productId: String?, errorInfo: GamebaseException?) -> Unit
    ) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")
        // Zero and negative sequences fail with INVALID_PARAMETER without any store call.
        if (itemSeq < 1L) {
            callback(
                null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.INVALID_PARAMETER,
                    "productId == isNullOrBlank(), itemSeq < 1"
                )
            )
            return
        }

        // A cache hit answers synchronously, inside the caller's stack, before any store query.
        itemSeqMap[itemSeq]?.let {
            callback(it, null)
            return
        }

        // On a miss, the details query also rebuilds itemSeqMap, so the next lookup for the same
        // sequence can be served from the cache.
        requestProductDetails(activity, storeCode) { consumables, subscriptions, exception ->
            if (exception == null) {
                // Consumables are searched first, and a match with an empty marketItemId is
                // skipped. For example, sequence 7 matching a consumable whose marketItemId is ""
                // and no subscription ends in the not-exist error below.
                consumables?.find { it.itemSeq == itemSeq }?.marketItemId?.also { productId ->
                    if (productId.isNotEmpty()) {
                        callback(productId, null)
                        return@requestProductDetails
                    }
                }
                // A matching subscription product is reported as an invalid product
                subscriptions?.find { it.itemSeq == itemSeq }?.marketItemId?.also { productId ->
                    if (productId.isNotEmpty()) {
                        val message =
                            "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $productId"
                        Logger.e(TAG, message)
                        callback(
                            null, GamebaseError.newErrorWithAppendMessage(
                                DOMAIN,
                                GamebaseError.INVALID_PARAMETER,
                                message
                            )
                        )
                        return@requestProductDetails
                    }
                }
                // Reached when neither a consumable nor a subscription with a non-empty id matches
                // the sequence.
                val message =
                    "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                Logger.e(TAG, message)
                callback(
                    null, GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        GamebaseError.INVALID_PARAMETER,
                        message
                    )
                )
            } else {
                Logger.e(
                    TAG,
                    "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $exception"
                )
                // A failed details query passes its own exception through unchanged.
                callback(null, exception)
            }
        }
    }

    /**
     * The flag is set before the product id lookup, so a second call made while the lookup is
     * still pending is also refused with 4003.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (result: PurchasableReceipt?, errorInfo: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        if (isProcessingPurchase) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }
        isProcessingPurchase = true

        // The lookup may call back synchronously on a cache hit or later after a details query. In
        // both cases the flag stays set until one of the branches below resets it.
        requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, exception ->
            if (exception == null) {
                // The non-null assertion relies on requestProductId always supplying an id
                // whenever it reports no error.
                val purchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
                    .setProductId(productId!!)
                    .setGamebasePayload(gamebasePayload.toString())
                    .build()
                try {
                    ToastGbIap.purchase(activity,
                        storeCode,
                        purchaseFlowParams,
                        object : ToastGbIapPurchaseResponseListener {
                            override fun onPurchaseResponse(
                                resultStoreCode: String,
                                result: ToastGbIapResult,
                                purchase: ToastGbIapPurchase?
                            ) {
                                // Reset before the callback runs, so the callback itself may start
                                // a new purchase.
                                isProcessingPurchase = false

                                if (result.isSuccess) {
                                    Logger.d(
                                        TAG,
                                        "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase"
                                    )
                                    callback(purchase?.toPurchasableReceipt(), null)
                                } else {
                                    val errorInfo =
                                        result.toGamebaseException(DOMAIN)
                                    Logger.w(
                                        TAG,
                                        "purchase.onPurchaseResponse() is failed : $errorInfo"
                                    )
                                    callback(null, errorInfo)
                                }
                            }
                        })
                } catch (e: ToastGbInProgressException) {
                    // ToastGbIap.purchase can refuse with ToastGbInProgressException. The flag is
                    // reset, and the refusal maps to code 4003, the same code the local guard
                    // uses.
                    isProcessingPurchase = false
                    callback(
                        null,
                        GamebaseError.newError(DOMAIN, 4003, e)
                    )
                }
            } else {
                // A lookup failure also ends this attempt, so the flag is reset here as well;
                // otherwise every later purchase would be refused.
                isProcessingPurchase = false
                callback(null, exception)
            }
        }
    }

    /**
     * Buys by market item id directly, without itemSeqMap or any product query; the guard and flag
     * handling match the item-sequence overload.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (result: PurchasableReceipt?, errorInfo: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        if (isProcessingPurchase) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }
        isProcessingPurchase = true

        // JSONObject.put changes the caller's payload object and overwrites any existing
        // gamebaseProductId key.
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        // developerPayload may be null and is handed to the builder as is.
        val purchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
            .setProductId(marketItemId)
            .setGamebasePayload(gamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()
        try {
            ToastGbIap.purchase(activity,
                storeCode,
                purchaseFlowParams,
                object : ToastGbIapPurchaseResponseListener {
                    override fun onPurchaseResponse(
                        resultStoreCode: String,
                        result: ToastGbIapResult,
                        purchase: ToastGbIapPurchase?
                    ) {
                        isProcessingPurchase = false

                        if (result.isSuccess) {
                            Logger.d(
                                TAG,
                                "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase"
                            )
                            callback(purchase?.toPurchasableReceipt(), null)
                        } else {
                            val errorInfo =
                                result.toGamebaseException(DOMAIN)
                            Logger.w(
                                TAG,
                                "purchase.onPurchaseResponse() is failed : $errorInfo"
                            )
                            callback(null, errorInfo)
                        }
                    }
                })
        } catch (e: ToastGbInProgressException) {
            isProcessingPurchase = false
            callback(
                null, GamebaseError.newError(DOMAIN, 4003, e)
            )
        }
    }

    /**
     * The activity is nullable here, unlike in requestActivatedPurchases, and is passed on
     * unchanged; ConsumablePurchasesListener does the result and error conversion.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        callback: (receiptList: List<PurchasableReceipt>?, errorInfo: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")
        ToastGbIap.requestConsumablePurchases(
            activity,
            storeCode,
            ConsumablePurchasesListener(callback)
        )
    }

    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (receiptList: List<PurchasableReceipt>?, errorInfo: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")
        // ActivatedPurchasesListener converts receipts and maps failures with the adapter's domain
        // before calling callback.
        ToastGbIap.requestActivatedPurchases(
            activity,
            storeCode,
            ActivatedPurchasesListener(callback)
        )
    }

    /**
     * Companion members are shared by all adapter instances, so the stored update listener is one
     * for the whole process.
     */
    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        private const val TAG = "PurchaseIAPAdapter"

        /**
         * Holds the Gamebase listener from setPurchaseUpdateListener; the AtomicReference lets it
         * be replaced from any thread while updates are being delivered.
         */
        internal val gbPurchaseUpdateListener = AtomicReference<PurchaseUpdatedListener?>()

        private val toastPurchaseUpdateListener = object : ToastGbIapPurchaseUpdatedListener {
            override fun onPurchaseUpdated(storeCode: String, purchaseResult: ToastGbIapPurchaseResult) {
                // Updates that arrive while no listener is stored are dropped, not queued.
                gbPurchaseUpdateListener.get()?.onPurchaseUpdated(storeCode, purchaseResult.toPurchasableResult())
            }
        }
    }
}
