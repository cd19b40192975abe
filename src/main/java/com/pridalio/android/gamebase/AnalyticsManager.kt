/*
 * Reports game user metadata, level-up data and purchase completions to a server over a websocket,
 * and tells registered listeners about each outcome. Each public entry point checks that
 * initialize has run and that an auth token update has supplied a user id, then updates the cached
 * GameUserData, builds a request from it and baseInfo, and sends it through sendRequest. On the
 * response, the matching callback field logs the result and a notify method calls the listeners of
 * the matching interface. baseInfo, gameUserData and the userDataSet flag are shared by all paths,
 * so initialize must be called before anything else, and onAuthTokenUpdate must supply a user id
 * before any request is sent.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.listeners.GameUserDataListener
import com.pridalio.android.gamebase.analytics.listeners.GamebaseAnalyticsListener
import com.pridalio.android.gamebase.analytics.listeners.LevelUpListener
import com.pridalio.android.gamebase.analytics.listeners.PurchaseEventListener
import com.pridalio.android.gamebase.analytics.listeners.PurchaseListener
import com.pridalio.android.gamebase.analytics.listeners.UserLevelListener
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo
import com.pridalio.android.gamebase.analytics.request.CompletePurchaseRequest
import com.pridalio.android.gamebase.analytics.request.GameUserMetaRequest
import com.pridalio.android.gamebase.analytics.request.LevelUpMetaRequest
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.websocket.WebSocketSession
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.websocket.WebSocketCallback
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.listener.PurchaseCompleteListener
import com.pridalio.android.gamebase.purchase.listener.PurchaseResultListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Also receives auth token and purchase events: token updates fill baseInfo, and purchase events
 * lead to completePurchase.
 */
internal class AnalyticsManager(
    private val gamebaseWebSocket: GamebaseWebSocket
) : GamebaseComponent(), AuthTokenListener, PurchaseResultListener, PurchaseCompleteListener {

    /**
     * Reading this before initialize throws, so every method that reads it first checks
     * initialized.
     */
    private lateinit var baseInfo: AnalyticsRequestBaseInfo
    /**
     * Null until the first setGameUserData or setLevelUpData, and set back to null when the
     * logged-in user id changes.
     */
    private var gameUserData: GameUserData? = null
    private val initialized = AtomicBoolean(false)
    private val listeners = CopyOnWriteArraySet<GamebaseAnalyticsListener>()
    /**
     * Tells the merge helpers whether gameUserData already holds a value to update; getAndSet lets
     * only the first caller install a fresh object.
     */
    private val userDataSet = AtomicBoolean(false)

    /**
     * These three callbacks are used both for local guard failures and after each server response;
     * they only log.
     */
    @JvmField
    internal val gameUserDataCallback: AnalyticsCallback = GameUserDataCallback()
    @JvmField
    internal val levelUpDataCallback: AnalyticsCallback = LevelUpRequestCallback()
    @JvmField
    internal val completePurchaseCallback: AnalyticsCallback = CompletePurchaseCallback()

    /**
     * Drops the session and forwards to onComplete, so the same object can be called directly with
     * a local error when there is no session.
     */
    internal abstract class AnalyticsCallback : WebSocketCallback {
        override fun onResponse(webSocket: WebSocketSession, response: WebSocketResponse?, error: GamebaseException?) {
            onComplete(response, error)
        }

        abstract fun onComplete(response: WebSocketResponse?, error: GamebaseException?)
    }

    internal fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.getServerApiVersion()

        // A repeat call is allowed: it logs and still replaces baseInfo below.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
        }

        // The new object is built only from the configuration, so nothing onAuthTokenUpdate wrote
        // into the previous baseInfo is carried over.
        baseInfo = AnalyticsRequestBaseInfo(appId, appVersion, serverApiVersion)
    }

    fun getGameUserData(): GameUserData? {
        return gameUserData
    }

    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")

        // Guard failures go only to gameUserDataCallback, which logs; listeners are not notified
        // and no request is sent.
        if (!initialized.get()) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
            gameUserDataCallback.onComplete(null, error)
            return
        }
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            gameUserDataCallback.onComplete(null, error)
            return
        }

        // Must run before the request is built: after it, gameUserData is non-null, which the !!
        // below relies on.
        mergeGameUserData(userData)
        val request: WebSocketRequest = GameUserMetaRequest(gameUserData!!, baseInfo)
        sendRequest(request, object : AnalyticsCallback() {
            override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
                gameUserDataCallback.onComplete(response, error)
                // Reads gameUserData when the response arrives, so a call made in the meantime can
                // change the level reported.
                notifyGameUserData(gameUserData?.userLevel, gameUserData, error)
            }
        })
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")

        if (!initialized.get()) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
            levelUpDataCallback.onComplete(null, error)
            return
        }
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            levelUpDataCallback.onComplete(null, error)
            return
        }

        // Either creates user data holding only the new level or overwrites the level in the
        // existing data, so the request below carries the accumulated user data with the updated
        // level.
        applyLevelUpData(levelUpData)
        val request: WebSocketRequest = LevelUpMetaRequest(levelUpData, gameUserData!!, baseInfo)
        sendRequest(request, object : AnalyticsCallback() {
            override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
                levelUpDataCallback.onComplete(response, error)
                notifyLevelUpData(gameUserData?.userLevel, levelUpData, error)
            }
        })
    }

    /**
     * storeCode is only logged; the request uses paymentSeq, and gameUserData may be null here
     * because nothing forces it.
     */
    internal fun completePurchase(storeCode: String, paymentSeq: String) {
        Logger.d(TAG, "completePurchase called.($storeCode)")

        if (!initialized.get()) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
            completePurchaseCallback.onComplete(null, error)
            return
        }
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
            completePurchaseCallback.onComplete(null, error)
            return
        }

        val request: WebSocketRequest = CompletePurchaseRequest(paymentSeq, gameUserData, baseInfo)
        sendRequest(request, object : AnalyticsCallback() {
            override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
                completePurchaseCallback.onComplete(response, error)
                // Purchase listeners get the outcome whether the server call succeeded or failed.
                notifyPurchaseResult(gameUserData?.userLevel, paymentSeq, error)
            }
        })
    }

    /**
     * A set that copies on write: adding the same listener twice has no effect, and notify loops
     * iterate over a snapshot, so a listener can add or remove listeners during a callback.
     */
    fun addListener(listener: GamebaseAnalyticsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: GamebaseAnalyticsListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    private fun notifyGameUserData(
        userLevel: Int?,
        gameUserData: GameUserData?,
        gamebaseException: GamebaseException?
    ) {
        // Each notify method picks listeners by interface, so a listener that implements several
        // interfaces receives each matching kind of event.
        val userLevelListeners = listeners.filterIsInstance<UserLevelListener>()
        for (listener in userLevelListeners) {
            listener.onSetGameUserData(userLevel, gameUserData, gamebaseException)
        }
    }

    private fun notifyLevelUpData(
        userLevel: Int?,
        levelUpData: LevelUpData?,
        error: GamebaseException?
    ) {
        val purchaseEventListeners = listeners.filterIsInstance<PurchaseEventListener>()
        for (listener in purchaseEventListeners) {
            listener.onTraceLevelUp(userLevel, levelUpData, error)
        }
    }

    private fun notifyPurchaseResult(
        userLevel: Int?,
        paymentSeq: String,
        error: GamebaseException?
    ) {
        val purchaseListeners = listeners.filterIsInstance<PurchaseListener>()
        for (listener in purchaseListeners) {
            listener.onPurchaseComplete(userLevel, paymentSeq, error)
        }
    }

    /**
     * Called only from onAuthTokenUpdate, with a message of the form "new != old".
     */
    private fun notifyUserIdMismatch(message: String) {
        val levelUpListeners = listeners.filterIsInstance<LevelUpListener>()
        for (listener in levelUpListeners) {
            listener.onResetUserLevel(message)
        }
    }

    private fun notifyPurchase(
        appKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        userLevel: Int?,
        error: GamebaseException?
    ) {
        // Receives the cached user level along with the purchase fields, so the level is null if
        // no user data was set.
        val gameUserDataListeners = listeners.filterIsInstance<GameUserDataListener>()
        for (listener in gameUserDataListeners) {
            listener.onPurchase(
                appKey,
                storeCode,
                itemSeq,
                gamebaseProductId,
                payload,
                purchasableReceipt,
                userLevel,
                error
            )
        }
    }

    /**
     * The adapter forwards every response unchanged to the given callback.
     */
    private fun sendRequest(request: WebSocketRequest, callback: WebSocketCallback) {
        gamebaseWebSocket.send(request, WebSocketCallbackAdapter(callback))
    }

    private fun mergeGameUserData(gameUserData: GameUserData) {
        if (!userDataSet.getAndSet(true)) {
            // Stores the caller's object itself, not a copy.
            this.gameUserData = gameUserData
        } else {
            this.gameUserData!!.mergeWith(gameUserData)
        }
    }

    private fun applyLevelUpData(levelUpData: LevelUpData) {
        if (!userDataSet.getAndSet(true)) {
            // For example, with no data yet, a level of 5 gives a new GameUserData(5); with
            // existing data, only its level becomes 5 and its other fields are kept.
            this.gameUserData = GameUserData(levelUpData.userLevel)
        } else {
            this.gameUserData!!.userLevel = levelUpData.userLevel
        }
    }

    override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        // Tokens that arrive before initialize are dropped and not replayed later.
        if (!initialized.get()) {
            return
        }

        // A mismatch counts only when a non-empty id was already stored, so the first login just
        // records the id. For example, with "a" stored and a token for "b", the cached data is
        // cleared, listeners get "b != a", and then "b" is stored.
        if (!baseInfo.userId.isNullOrEmpty()) {
            if (authToken.userId != baseInfo.userId) {
                // Clearing the data before the flag means the next set call installs fresh data
                // instead of merging into the previous user's data.
                gameUserData = null
                userDataSet.set(false)
                notifyUserIdMismatch(authToken.userId + " != " + baseInfo.userId.toString())
            }
        }

        // These fields are overwritten on every update, even when the user is the same.
        baseInfo.userId = authToken.userId
        baseInfo.playerId = authToken.accessToken
        baseInfo.idPCode = idPCode
        baseInfo.thirdIdPCode = thirdIdPCode
    }

    /**
     * Launching info is not used by analytics.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    override fun onPurchaseResult(
        appKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        error: GamebaseException?
    ) {
        // The level comes from the current cache, so it is null until user data or level-up data
        // has been set.
        notifyPurchase(
            appKey,
            storeCode,
            itemSeq,
            gamebaseProductId,
            payload,
            purchasableReceipt,
            gameUserData?.userLevel,
            error
        )
        // Listeners have already been notified, even on failure. The server call follows only for
        // a successful purchase with both a store code and a receipt.
        if (storeCode != null
            && purchasableReceipt != null
            && error == null
        ) {
            completePurchase(storeCode, purchasableReceipt.paymentSeq)
        }
    }

    /**
     * Unlike onPurchaseResult, this path sends the completion without first notifying the
     * onPurchase listeners.
     */
    override fun onCompletePurchase(storeCode: String, purchasableReceipt: PurchasableReceipt) {
        completePurchase(storeCode, purchasableReceipt.paymentSeq)
    }

    /**
     * Transport errors and server-reported errors are logged separately, so one response can
     * produce both warnings.
     */
    private inner class GameUserDataCallback : AnalyticsCallback() {
        override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG, "RequestGameUserMeta is failed.")
                Logger.w(TAG, error.toString())
            }

            // Without a response there is nothing more to inspect.
            if (response == null) {
                return
            }

            if (response.hasError()) {
                Logger.w(TAG, "RequestGameUserMeta is failed.")
                Logger.w(TAG, response.errorMessage())
            }
        }
    }

    /**
     * Not an inner class, unlike the other two, so it cannot reach the manager's state; it only
     * logs through the companion TAG.
     */
    internal class LevelUpRequestCallback : AnalyticsCallback() {
        override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
            logResult(response, error)
        }

        fun logResult(response: WebSocketResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, error.toString())
            }

            if (response == null) {
                return
            }

            if (response.hasError()) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, response.errorMessage())
            }
        }
    }

    /**
     * Logs completion failures; listeners are notified separately by the anonymous callback in
     * completePurchase.
     */
    private inner class CompletePurchaseCallback : AnalyticsCallback() {
        override fun onComplete(response: WebSocketResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG, "RequestCompletePurchase is failed.")
                Logger.w(TAG, error.toString())
            }

            if (response == null) {
                return
            }

            if (response.hasError()) {
                Logger.w(TAG, "RequestCompletePurchase is failed. " + response.errorMessage())
            }
        }
    }

    /**
     * Forwards every response to the wrapped callback without changing it.
     */
    private class WebSocketCallbackAdapter(callback: WebSocketCallback) :
        WebSocketCallback {
        private val callback: WebSocketCallback

        init {
            this.callback = callback
        }

        override fun onResponse(
            webSocket: WebSocketSession, response: WebSocketResponse?, error: GamebaseException?
        ) {
            callback.onResponse(webSocket, response, error)
        }
    }

    companion object {
        /**
         * TAG labels log lines; DOMAIN is passed to GamebaseError.newError for the guard errors.
         */
        private const val TAG: String = "GamebaseAnalytics"
        private const val DOMAIN: String = "com.pridalio.android.gamebase.GamebaseAnalytics"
    }
}
