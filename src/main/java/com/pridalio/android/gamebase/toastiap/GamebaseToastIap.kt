/*
 * Wraps a store purchase object in one component that sets it up lazily, checks login and setup
 * before purchase calls, and reports each outcome to the caller's callback and to registered
 * listeners. The constructor gets the purchasable from PurchaseProvider and hooks the update
 * logger into it. Login updates arrive through onAuthTokenUpdate, which marks the initializer
 * active and tries to initialize. Public request methods start named coroutines. These fetch
 * product data from the server through core or from the store through purchasable, and helper
 * callback classes resume the suspended fetches. Shared state is storeCode, which follows
 * store-code change events, the purchaseInitializer flags, and the copy-on-write listener set.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.AnalyticsManager
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.InternalReportHelper
import com.pridalio.android.gamebase.GamebaseRequestSender
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseConfigUtil
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseRuntimeException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.DataOut
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener
import com.pridalio.android.gamebase.base.util.CoroutineHelper
import com.pridalio.android.gamebase.callback.notifyCallback
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.LaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.PurchaseInitializer
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener
import com.pridalio.android.gamebase.purchase.listener.PurchasedListener
import com.pridalio.android.gamebase.purchase.listener.PurchaseResultListener
import com.pridalio.android.gamebase.purchase.request.GetGamebaseProductsRequest
import com.pridalio.android.gamebase.purchase.request.GetProductRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GamebaseToastIap(
    activity: Activity,
    private val core: GamebaseRequestSender?,
    internal val configuration: GamebaseToastIapConfiguration
) : GamebaseComponent(), AuthTokenListener, LaunchingInfoListener {
    /**
     * Starts from the configuration and is replaced by onStoreCodeChanged. It is read at call time
     * by fetchProductDetails, the result notifications and the broadcast handler, so a change only
     * affects requests made after it.
     */
    var storeCode: String = configuration.storeCode
    /**
     * Read through the lambda on the logger below, so a listener set later by
     * setPurchaseUpdateListener takes effect without registering the logger with purchasable
     * again.
     */
    private var purchaseUpdateListener: PurchaseUpdatedListener? = null

    internal val purchaseInitializer = PurchaseInitializer()
    /**
     * A copy-on-write set lets listeners be added or removed while a notify loop iterates from a
     * coroutine. A listener that is equal to one already present is stored once.
     */
    private val purchaseListeners = CopyOnWriteArraySet<PurchaseListener>()
    /**
     * The lambda hands the current listener to the logger on each call, not the value held at
     * construction.
     */
    private val purchaseUpdateLogger = PurchaseUpdateLogger { purchaseUpdateListener }

    /**
     * Stays null when PurchaseProvider returns null or throws. fetchProductDetails then answers
     * with an error, and onReceivedBroadcast does nothing.
     */
    internal var purchasable: GamebaseToastPurchasable? = null

    init {
        Logger.d("GamebaseToastIap", "GamebaseToastIap.init($configuration)")
        // If newToastPurchasable throws GamebaseRuntimeException, the catch leaves purchasable
        // null and configured false. Construction still completes.
        try {
            purchasable = PurchaseProvider.newToastPurchasable()?.also {
                it.setPurchaseUpdateListener(purchaseUpdateLogger)
            }
            purchaseInitializer.configured = true
        } catch (e: GamebaseRuntimeException) {
        }
    }

    /**
     * Generic over T so any event result can be passed in. Only a
     * GamebaseSystemInfoStoreCodeChangedResult changes storeCode; every other result is ignored.
     */
    override fun <T> onStoreCodeChanged(result: T) {
        if (result is GamebaseSystemInfoStoreCodeChangedResult) {
            this.storeCode = result.newStoreCode
        }
    }

    /**
     * Runs initOnce with the current purchasable and configuration, then returns the initialized
     * flag that initOnce leaves. It is called on login updates, on listener registration and by
     * every pre-check, so it can run many times. The pre-check passes debug as true; the other
     * callers use the default false.
     */
    internal suspend fun checkAndInitializeOnce(debug: Boolean = false): Boolean {
        purchaseInitializer.apply {
            initOnce(purchasable, configuration, debug)
        }
        return purchaseInitializer.initialized
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // AuthTokenListener implementation
    //
    /////////////////
    override fun onAuthTokenUpdate(authToken: AuthToken, providerName: String?, thirdProviderName: String?) {
        // Runs in a coroutine, not on the caller's thread. active is set before initialization so
        // initOnce sees the current login state. A blank or null user ID sets active to false.
        CoroutineHelper.launchNamed("GamebaseToastIap.onAuthTokenUpdate") {
            purchaseInitializer.active = isUserLoggedIn()
            checkAndInitializeOnce()
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // PurchaseListener management
    //
    /////////////////
    fun addPurchaseListener(listener: PurchaseListener) {
        purchaseListeners.add(listener)
    }

    fun removePurchaseListener(listener: PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    fun clearPurchaseListeners() {
        purchaseListeners.clear()
    }

    /**
     * PurchasedListener instances hear only successes that carry a receipt. If the exception
     * counts as success but the receipt is null, the loop runs and calls nothing. Failures reach
     * listeners only through notifyPurchaseResult.
     */
    internal fun notifyPurchased(
        itemId: String,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    ) {
        if (Gamebase.isSuccess(exception)) {
            purchaseListeners
                .filterIsInstance<PurchasedListener>()
                .forEach {
                    purchasableReceipt?.let { receipt ->
                        it.onPurchased(itemId, receipt)
                    }
                }
        }
    }

    /**
     * Every PurchaseResultListener hears every outcome, success or failure, with whatever
     * identifiers the caller had. Unknown ones are null: requestPurchase passes an itemSeq with no
     * gamebaseProductId, and requestPurchaseByProductId does the reverse.
     */
    internal fun notifyPurchaseResult(
        appKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    ) {
        purchaseListeners
            .filterIsInstance<PurchaseResultListener>()
            .forEach {
                it.onPurchaseResult(appKey, storeCode, itemSeq, gamebaseProductId, payload, purchasableReceipt, exception)
            }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // private methods
    //
    /////////////////
    /**
     * iap api를 사용하기 전 상태 점검.
     */
    internal suspend fun checkBeforeIapApiCall(initializer: PurchaseInitializer): GamebaseException? {
        // Returns null once initialization has succeeded. Otherwise the error depends on the
        // active flag of the given initializer: false gives NOT_LOGGED_IN, true gives
        // NOT_INITIALIZED. Every caller here passes this.purchaseInitializer, the same object that
        // checkAndInitializeOnce initializes.
        if (!checkAndInitializeOnce(true)) {
            return if (!initializer.active) {
                Logger.w("GamebaseToastIap", "Not logged in.")
                GamebaseError.newError(
                    TAG,
                    GamebaseError.NOT_LOGGED_IN
                )
            } else {
                Logger.w("GamebaseToastIap", "not initialized!")
                GamebaseError.newError(TAG, GamebaseError.NOT_INITIALIZED)
            }
        }
        return null
    }

    /**
     * Builds a new PurchasableItem by parsing this item's string form, so the result depends on
     * toString and from agreeing on one format.
     */
    internal fun PurchasableItem.copyPurchasableItem(): PurchasableItem {
        return PurchasableItem.from(this.toString())
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // iap apis
    //
    /////////////////
    private fun requestItemListPurchasableInternal(
        activity: Activity,
        methodName: String,
        type: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.$methodName") {
        // The coroutine name carries methodName, for example
        // "GamebaseToastIap.requestItemListPurchasable". The type and the wrapping callback decide
        // which items the caller receives.
        requestItemListPurchasableInternalCoroutine(callback, type, activity)
    }

    /**
     * Uses ONLY_VALID and a ValidItemCallback that adapts the List result to the caller's
     * MutableList callback.
     */
    fun requestItemListPurchasable(
        activity: Activity,
        callback: GamebaseDataCallback<MutableList<PurchasableItem>>
    ) = requestItemListPurchasableInternal(
        activity, "requestItemListPurchasable",
        RequestItemType.ONLY_VALID,
        ValidItemCallback(callback)
    )

    /**
     * Same flow as requestItemListPurchasable, but uses ALL with a ConsoleItemCallback.
     */
    fun requestItemListAtIapConsole(
        activity: Activity,
        callback: GamebaseDataCallback<MutableList<PurchasableItem>>
    ) = requestItemListPurchasableInternal(
        activity, "requestItemListAtIAPConsole",
        RequestItemType.ALL,
        ConsoleItemCallback(callback)
    )

    /**
     * itemId is matched against each product's itemSeq.
     */
    fun requestPurchase(
        activity: Activity,
        itemId: Long,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.requestPurchase") {
        // pre-check
        checkBeforeIapApiCall(purchaseInitializer)?.let {
            // Each failure path reports in three ways: to the caller's callback, to purchased
            // listeners (which ignore failures), and to result listeners with itemId as the
            // itemSeq. It then ends the coroutine.
            notifyCallback(callback, null, it)
            notifyPurchased("$itemId", null, it)
            notifyPurchaseResult(
                configuration.appKey, storeCode, itemId,
                null, null, null, it
            )
            return@launchNamed
        }

        // request product details
        val response = fetchProductDetails(activity, RequestItemType.ALL)
        // check error
        response.exception?.let {
            notifyCallback(callback, null, it)
            notifyPurchased("$itemId", null, it)
            notifyPurchaseResult(
                configuration.appKey, storeCode, itemId,
                null, null, null, it
            )
            return@launchNamed
        }

        // check product
        val product = response.data?.firstOrNull { it.itemSeq == itemId } ?: run {
            // Raised when the store returned no data or no item has an itemSeq equal to itemId.
            // For example, itemId 1001 against items with itemSeq 1000 and 1002 gives
            // TOAST_IAP_ERROR_PRODUCT.
            GamebaseError.newError(
                TAG,
                GamebaseError.TOAST_IAP_ERROR_PRODUCT
            ).also {
                notifyCallback(callback, null, it)
                notifyPurchased("$itemId", null, it)
                notifyPurchaseResult(
                    configuration.appKey, storeCode, itemId,
                    null, null, null, it
                )
            }
            // This return leaves the whole launch block, not just run, so product cannot be null
            // after this point.
            return@launchNamed
        }

        // request purchase
        requestPurchaseCoroutine(callback, activity, product.itemSeq)

    }

    /**
     * Looks the product up on the server by gamebaseProductId, not in the store's item list. It
     * uses the same coroutine name as requestPurchase, and result listeners get a null itemSeq.
     */
    fun requestPurchaseByProductId(
        activity: Activity,
        gamebaseProductId: String,
        platformProductId: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.requestPurchase") {
        // pre check
        checkBeforeIapApiCall(purchaseInitializer)?.let {
            notifyCallback(callback, null, it)
            notifyPurchased(gamebaseProductId, null, it)
            notifyPurchaseResult(
                configuration.appKey, storeCode, null,
                gamebaseProductId, null, null, it
            )
            return@launchNamed
        }

        // reqeust product
        val response = fetchProduct(gamebaseProductId)
        // check error
        response.exception?.let {
            notifyCallback(callback, null, it)
            notifyPurchased(gamebaseProductId, null, it)
            notifyPurchaseResult(
                configuration.appKey, storeCode, null,
                gamebaseProductId, null, null, it
            )
            return@launchNamed
        }

        // check product
        val product = response.data
        // An inactive product is refused with the same error as a missing one.
        if (product == null || !product.isActive) {
            GamebaseError.newError(
                TAG,
                GamebaseError.TOAST_IAP_ERROR_PRODUCT
            ).also {
                notifyCallback(callback, null, it)
                notifyPurchased(gamebaseProductId, null, it)
                notifyPurchaseResult(
                    configuration.appKey, storeCode, null,
                    gamebaseProductId, null, null, it
                )
            }
            return@launchNamed
        }

        // request purcahse
        val developerPayload = JSONObject()
            .put("productId", platformProductId ?: "-1")
            .put("userInfo", buildUserInfo())
            .toString()
        // The payload is JSON holding productId (platformProductId, or "-1" when it is null) and
        // userInfo. For example, {"productId":"-1","userInfo":{...}} when no platform ID is given.
        val request = GamebaseToastIapRequestPurchase(this@GamebaseToastIap, callback, gamebaseProductId, activity, developerPayload)
        // The purchase product run happens on Dispatchers.Main, and this coroutine suspends until
        // run returns.
        withContext(Dispatchers.Main) {
            GamebaseToastIapRequestPurchaseProduct(request, product).run()
        }
    }

    fun requestItemListOfNotConsumed(
        activity: Activity,
        callback: GamebaseDataCallback<MutableList<PurchasableReceipt>>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.requestItemListOfNotConsumed") {
        // The resumer takes the method name and the caller's callback, and adapts the coroutine's
        // result to the MutableList callback.
        val listCallback = NonConsumedReceiptResumer("requestItemListOfNotConsumed", callback)
        requestItemListOfNotConsumedCoroutine(listCallback, activity)
    }

    fun requestActivatedPurchases(
        activity: Activity,
        callback: GamebaseDataCallback<MutableList<PurchasableReceipt>>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.requestActivatedPurchases") {
        val listCallback = ActivatedPurchasesResumer("requestActivatedPurchases", callback)
        // This resolves to the two-argument requestActivatedPurchases overload that takes the
        // resumer, not to this method.
        requestActivatedPurchases(activity, listCallback)
    }

    fun requestRetryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) = CoroutineHelper.launchNamed("GamebaseToastIap.requestRetryTransaction") {
        // Only the pre-check can fail here. Its error goes to the callback alone, not to the
        // purchase listeners.
        val exception = checkBeforeIapApiCall(purchaseInitializer)
        if (!Gamebase.isSuccess(exception)) {
            notifyCallback(callback, null, exception)
            return@launchNamed
        }
        // nothing is retried here, so both lists stay empty
        val result = PurchasableRetryTransactionResult()
        result.successList = emptyList()
        result.failList = emptyList()
        notifyCallback(callback, result, null)
    }

    /**
     * Passed down to the fetch methods and their callbacks, which decide how each type shapes the
     * item list.
     */
    enum class RequestItemType {
        ONLY_VALID,
        ALL
    }

    /**
     * suspendCoroutine turns the callback request into a suspend call. ProductListCallback must
     * resume exactly once, because a second resume throws IllegalStateException. Without core, it
     * resumes at once with an error.
     */
    internal suspend fun fetchProductList(type: RequestItemType): DataOut<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine {
        val request = GetGamebaseProductsRequest()
        if (core != null) {
            core.sendRequest(
                request,
                ProductListCallback(it, request, this, type)
            )
        } else {
            it.resume(DataOut(null, makeRequestSenderNotInitializedError()))
        }
    }

    /**
     * Same pattern as fetchProductList, for a single product looked up by gamebaseProductId.
     */
    internal suspend fun fetchProduct(gamebaseProductId: String): DataOut<GamebaseProduct?, GamebaseException?>
        = suspendCoroutine {
            val request = GetProductRequest(gamebaseProductId)
            if (core != null) {
                core.sendRequest(
                    request,
                    ProductCallback(it, request, this, gamebaseProductId)
                )
            } else {
                it.resume(DataOut(null, makeRequestSenderNotInitializedError()))
            }
        }

    internal suspend fun fetchProductDetails(activity: Activity, type: RequestItemType): DataOut<List<PurchasableItem>?, GamebaseException?>
        = suspendCoroutine {
        // Copies the var into a local so the null check holds for the call even if the field
        // changes meanwhile. storeCode is read at this moment.
        val purchasable = this.purchasable
        if (purchasable != null) {
            // The bound method reference resumeWithProductDetails is the store's callback, and it
            // resumes this continuation.
            purchasable.requestProductDetails(activity, storeCode, ProductDetailsResumer(it, this, activity, type)::resumeWithProductDetails)
        } else {
            it.resume(DataOut(null, makePurchasableNotInitializedError()))
        }
    }

    // Application/Device/Login 정보
    internal fun buildUserInfo(): JSONObject {
        // Android's JSONObject.put drops the key when the value is null, so fields such as userId
        // are left out when there is no value.
        val userInfo = JSONObject()
        userInfo.put("userId", Gamebase.getUserID())
        userInfo.put("idPCode", Gamebase.getLastLoggedInProvider())
        userInfo.put("appId", GamebaseSystemInfo.getInstance().appId)
        userInfo.put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
        userInfo.put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        userInfo.put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        userInfo.put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        userInfo.put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)

        // userMetaData is added only when both an analytics manager and game user data exist.
        val analyticsManager: AnalyticsManager? = GamebaseCore.getInstance().getAnalyticsManager()
        val gameUserData: GameUserData? = analyticsManager?.getGameUserData()
        if (null != gameUserData) {
            val gameUserDataMap = gameUserData.toMap()
            userInfo.put("userMetaData", JSONObject(gameUserDataMap))
        }
        return userInfo
    }

    /**
     * Launching info updates are ignored by this component.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    /**
     * The server's product-list body. from returns null for null JSON and for any parse failure.
     */
    data class GamebaseProductListResponse(val products: MutableList<GamebaseProduct>?, val invalidProducts: MutableList<GamebaseProduct>?) : ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }

        companion object {
            @JvmStatic
            fun from(json: String?): GamebaseProductListResponse? {
                return json?.let {
                    try {
                        ValueObject.fromJson(json, GamebaseProductListResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }

    /**
     * The server's single-product body. from returns null on null input or a parse error.
     */
    data class GamebaseProductResponse(val product: GamebaseProduct?): ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }

        companion object {
            @JvmStatic
            fun from(json: String?): GamebaseProductResponse? {
                return json?.let {
                    try {
                        ValueObject.fromJson(json, GamebaseProductResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }

    /**
     * isActive decides whether requestPurchaseByProductId will buy the product.
     */
    data class GamebaseProduct(val marketItemId: String?,
                               val gamebaseProductId: String?,
                               val gamebaseProductName: String?,
                               val isActive: Boolean): ValueObject() {
        override fun toString(): String {
            return toJsonString()
        }
    }

    companion object {
        const val TAG = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        /**
         * A null, empty or blank user ID, such as "" or "  ", counts as logged out.
         */
        private fun isUserLoggedIn() : Boolean {
            return !Gamebase.getUserID().isNullOrBlank()
        }

        @JvmStatic
        fun setPurchaseUpdateListener(target: GamebaseToastIap?, listener: PurchaseUpdatedListener) {
            if (target != null) {
                target.purchaseUpdateListener = listener
                target.purchaseInitializer.debug = true
                CoroutineHelper.launchNamed("GamebaseToastIap.COMPANION.setPurchaseUpdateListener") {
                    target.checkAndInitializeOnce()
                }
            }
        }

        /** The outcome of a purchase, told to the purchased and the purchase-result listeners. */
        internal fun notifyPurchased(
            iap: GamebaseToastIap, appKey: String, storeCode: String, itemSeq: Long?, gamebaseProductId: String?,
            payload: String?, receipt: PurchasableReceipt?, exception: GamebaseException?
        ) {
            // Prefers gamebaseProductId as the item ID and otherwise uses itemSeq as a string. A
            // null ID with itemSeq 42 gives "42"; if both are null, it gives "null".
            iap.notifyPurchased(gamebaseProductId ?: "$itemSeq", receipt, exception)
            iap.notifyPurchaseResult(appKey, storeCode, itemSeq, gamebaseProductId, payload, receipt, exception)
        }

        /**
         * Handles a store broadcast by requesting consumable purchases for the current store code
         * and passing them to PromoReceiptHandler.
         */
        fun onReceivedBroadcast(context: Context?, intent: Intent?) {
            // skip receiving 'broadcast' if no signed userId occurs
            if (!isUserLoggedIn()) return

            // Broadcasts that carry an INAPP_PURCHASE_DATA extra return here without any request.
            if (intent != null && intent.hasExtra("INAPP_PURCHASE_DATA")) return

            val iap = GamebaseCore.getInstance().getGamebaseToastIap()
            val purchasable = iap?.purchasable
            if (iap != null && purchasable != null) {
                // Each name is looked up as a static field of ToastGbStoreCode. Names with no
                // value are skipped, so the list may end up empty.
                val storeList = listOf("GOOGLE_PLAY_STORE")
                val toastGbStoreCodes = ArrayList<String>()

                for (storeName in storeList) {
                    val toastGbStoreCode: String? =
                        GamebaseConfigUtil.getStaticField("com.pridalio.android.toastgb.iap.ToastGbStoreCode", storeName, true)
                    if (toastGbStoreCode != null) {
                        toastGbStoreCodes.add(toastGbStoreCode)
                    }
                }

                // 전달하려는 스토어코드
                val lastStoreCode: String = iap.storeCode
                // 마지막으로 시도한 Activity context
                val lastActivity: Activity? = GamebaseCore.getInstance().getLastCachedActivity()

                // Sends a report when the current store code is not among the resolved codes and
                // no activity is cached. Otherwise it requests purchases, even with a null
                // activity when the store code is among the resolved ones.
                if (!toastGbStoreCodes.contains(lastStoreCode) && null == lastActivity) {
                    InternalReportHelper.sendInternalReport(
                        "GamebaseToastIap.onReceivedBroadcast",
                        "'lastCachedActivity' is null in NonNull store('${iap.storeCode}')",
                        null
                    )
                } else {
                    // The game's event handlers hear the newest promotion receipt among the result.
                    purchasable.requestConsumablePurchases(lastActivity, lastStoreCode) { receiptList, exception ->
                        Logger.d("GamebaseToastIap", "requestConsumablePurchases.onCallback(receiptList=$receiptList, exception=$exception)")
                        // The receipt list and the exception go straight to PromoReceiptHandler,
                        // which decides what listeners hear.
                        PromoReceiptHandler.handlePromoReceipts(receiptList, exception)
                    }
                }
            }
        }
    }
}
