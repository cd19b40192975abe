/*
 * Holds the SDK's process-wide state and passes events on to its parts. activate, which needs only
 * a context, builds the socket, strings, analytics and heartbeat, and clears everything that a
 * launching creates. initialize then asks the server for the launching, and onLaunching creates
 * the report, purchase and push parts, notifies components and listeners, and calls the game back
 * last. Parts join through register, which puts each object into every set whose interface it
 * implements, and leave through unregister.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.pridalio.android.ToastSdk
import com.pridalio.android.gamebase.auth.GamebaseAuth
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.callback.invokeCallback
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.LaunchingInfoListener
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.network.ServerRequest
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatManager
import com.pridalio.android.gamebase.network.ServerResponse
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.gamebase.toastpush.GamebaseToastPushAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The SDK's core. Activated at the app's start (GamebaseInitProvider), it keeps the application
 * context, the preferences, the connection to the Gamebase server and the last activity shown.
 * Its initialize asks the server for the launching and hands the answer to every registered
 * component and listener.
 */
class GamebaseCore private constructor() : ServerPushListener, AuthTokenListener, ObserverListener {

    /**
     * The application context, null until activate; isDebugMode and the internal report read it.
     */
    private var context: Context? = null
    /** The connection to the Gamebase server, made at activation. */
    var webSocket: GamebaseWebSocket? = null
        private set
    /**
     * Held weakly so the core never keeps a finished activity alive; initialize and the lifecycle
     * tracker replace it.
     */
    private var lastActivity = WeakReference<Activity>(null)
    /**
     * The last successful launching, kept to detect a store-code change in the next one; activate
     * clears it.
     */
    private var launchingInfo: LaunchingInfo? = null

    /**
     * These sets must be declared before auth and contact, whose initializers call register and
     * would otherwise find them still null. Being sets, they ignore a repeated registration, and
     * they tolerate changes while being iterated.
     */
    private val components = CopyOnWriteArraySet<GamebaseComponent>()
    private val launchingInfoListeners = CopyOnWriteArraySet<LaunchingInfoListener>()
    private val coreDataListeners = CopyOnWriteArraySet<CoreDataListener>()
    private val systemInfoListeners = CopyOnWriteArraySet<SystemInfoListener>()
    private val serverPushListeners = CopyOnWriteArraySet<ServerPushListener>()
    private val authTokenListeners = CopyOnWriteArraySet<AuthTokenListener>()
    private val observerListeners = CopyOnWriteArraySet<ObserverListener>()

    /** The login of the game's user (Gamebase.login, getUserID...). */
    val auth = GamebaseAuth(this).also { register(it) }

    /** The texts the SDK shows, in the display language; loaded at initialize. */
    var language = GamebaseLanguage()
        /**
         * Replaced at each activate by a new, registered instance.
         */
        private set

    /** The internal stability report: made at the first launching answer of an activation. */
    internal var internalReport: GamebaseInternalReport? = null
        /**
         * Kept after a failed initialize, so later attempts in the same activation do not make
         * another.
         */
        private set

    /** The purchase component: made at an activation's first launching answer with an IAP app key. */
    private var toastIap: GamebaseToastIap? = null

    /** Push: made at the first launching answer of an activation that names a push app key. */
    var pushAdapter: GamebaseToastPushAdapter? = null
        /**
         * While this is null, Gamebase.Push answers NOT_INITIALIZED.
         */
        private set
    /** Game user data and level-ups sent to the server (Gamebase.Analytics): made with each activation's socket. */
    private var analyticsManager: AnalyticsManager? = null

    /** The logged-in user's heartbeat: made at activation. */
    var heartbeat: HeartbeatManager? = null
        private set

    /** The customer-service URL and its web view (Gamebase.Contact). */
    @get:JvmName("getContact")
    internal val contact = GamebaseContact().also { register(it) }

    /** Whether the last initialize got its launching. */
    @Volatile
    var isInitialized: Boolean = false
        /**
         * Volatile so a read on another thread sees the latest launching result.
         */
        private set

    /**
     * Rebuilds the per-activation state from any context; the Application cast holds because an
     * app's application context is its Application object.
     */
    fun activate(context: Context) {
        val application = context.applicationContext
        this.context = application
        // Preferences and the core SDK start first; initialize later writes the zone type through
        // PreferencesUtil.
        PreferencesUtil.initialize(application)
        ToastSdk.initialize(application)
        GamebaseSystemInfo.getInstance().setContext(application)
        // The socket takes the server URL from the manifest meta-data and this core as its
        // listener, and contact gets the same socket.
        val socket = GamebaseWebSocket(ToastSdk.getServerUrl(application), this).also { contact.setWebSocket(it) }
        webSocket = socket
        (application as Application).registerActivityLifecycleCallbacks(ActivityTracker())
        // An activation starts afresh: its own strings, analytics and heartbeat, no launching, no report, no push
        // and no purchase component yet.
        listOfNotNull(language, internalReport, analyticsManager, heartbeat, pushAdapter, toastIap).forEach { unregister(it) }
        language = GamebaseLanguage().also { register(it) }
        analyticsManager = AnalyticsManager(socket).also { register(it) }
        heartbeat = HeartbeatManager(application, this).also { register(it) }
        internalReport = null
        pushAdapter = null
        toastIap = null
        // With no previous launching, the first answer after an activation never counts as a
        // store-code change.
        launchingInfo = null
        Logger.d(TAG, "Gamebase SDK is activated.")
    }

    /** Adds an SDK part to each list of those it belongs to: components and the listeners. */
    fun register(part: Any) {
        // An object that implements several interfaces joins several sets.
        if (part is GamebaseComponent) components.add(part)
        if (part is LaunchingInfoListener) launchingInfoListeners.add(part)
        if (part is CoreDataListener) coreDataListeners.add(part)
        if (part is SystemInfoListener) systemInfoListeners.add(part)
        if (part is ServerPushListener) serverPushListeners.add(part)
        if (part is AuthTokenListener) authTokenListeners.add(part)
        if (part is ObserverListener) observerListeners.add(part)
    }

    /** Takes an SDK part off every list that register put it on. */
    fun unregister(part: Any) {
        // Removing a part from a set it never joined does nothing, so every set is tried.
        components.remove(part)
        launchingInfoListeners.remove(part)
        coreDataListeners.remove(part)
        systemInfoListeners.remove(part)
        serverPushListeners.remove(part)
        authTokenListeners.remove(part)
        observerListeners.remove(part)
    }

    @JvmName("getAnalyticsManager")
    internal fun getAnalyticsManager(): AnalyticsManager? = analyticsManager

    fun getLastCachedActivity(): Activity? = lastActivity.get()

    fun getGamebaseToastIap(): GamebaseToastIap? = toastIap

    /**
     * Kotlin's infix and binds tighter than !=, so this reads (flags and FLAG_DEBUGGABLE) != 0;
     * before activate the flags default to 0 and the answer is false.
     */
    fun isDebugMode(): Boolean = (context?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun initialize(activity: Activity, configuration: GamebaseConfiguration, callback: GamebaseDataCallback<LaunchingInfo>?) {
        // Kept even when the call fails below, so getLastCachedActivity has an activity before any
        // lifecycle event arrives.
        lastActivity = WeakReference(activity)
        val socket = webSocket
        // Without activate there is no socket: the callback gets NOT_INITIALIZED, and nothing
        // changes except the remembered activity.
        if (socket == null) {
            invokeCallback(callback, null, GamebaseException(DOMAIN, GamebaseError.NOT_INITIALIZED,
                    "The SDK is not activated: GamebaseInitProvider is missing from the manifest."))
            return
        }
        val systemInfo = GamebaseSystemInfo.getInstance()
        systemInfo.setConfiguration(configuration)
        language.initialize(activity.applicationContext, systemInfo.deviceLanguageCode)
        analyticsManager?.initialize(configuration)
        // The zone type is saved encrypted under init_last_user_zone_type before the request is
        // sent.
        PreferencesUtil.putEncryptedString("init_last_user_zone_type", configuration.zoneType)
        val request = ServerRequest("launching", "getLaunching", configuration.serverApiVersion, configuration.appId)
        request.putParameter("clientVersion", configuration.appVersion)
        request.putParameter("storeCode", configuration.storeCode)
        request.putParameter("osCode", systemInfo.osCodeForGamebaseServer)
        request.putParameter("deviceLanguage", systemInfo.deviceLanguageCode)
        // The answer arrives later through the socket; the lambda's first argument is ignored.
        socket.sendRequest(request) { _, response, error -> onLaunching(activity, configuration, response, error, callback) }
    }

    private fun onLaunching(activity: Activity, configuration: GamebaseConfiguration, response: ServerResponse?,
                            error: GamebaseException?, callback: GamebaseDataCallback<LaunchingInfo>?) {
        // A transport error comes first; otherwise a response flagged by hasError becomes the
        // exception, and a clean response leaves it null.
        val exception = error ?: response?.takeIf { it.hasError() }?.toGamebaseException(DOMAIN, "getLaunching")
        val info = if (exception == null) ValueObject.fromJson(response.toString(), LaunchingInfo::class.java) else null
        Logger.d(TAG, "initialize: ${info ?: exception}")
        // A failed retry sets the flag back to false even after an earlier success.
        isInitialized = info != null
        val appContext = context
        // Made once per activation, even when the launching failed, and kept across later
        // initialize calls; it joins the listener sets and listens to analytics.
        if (internalReport == null && appContext != null) {
            // Its stability is the launching's, or without one the bundled default (res/raw/defaultstability).
            internalReport = GamebaseInternalReport(appContext, info?.stability, configuration.zoneType).also {
                register(it)
                analyticsManager?.addListener(it)
            }
        }
        if (info != null) {
            // Read before the overwrite so the comparison below sees the old launching's store.
            val previousStoreCode = launchingInfo?.storeCode
            launchingInfo = info
            val iapAppKey = info.iapAppKey
            // Created once per activation, so a later launching with another IAP key does not
            // rebuild it. The store code falls back to the configuration's when the launching has
            // none, and analytics listens to its purchases.
            if (toastIap == null && iapAppKey != null) {
                val iap = GamebaseToastIap(activity, webSocket, GamebaseToastIapConfiguration(activity, iapAppKey,
                        info.storeIdMap ?: emptyMap(), info.storeCode ?: configuration.storeCode, configuration.zoneType))
                analyticsManager?.let { iap.addPurchaseListener(it) }
                toastIap = iap.also { register(it) }
            }
            val pushAppKey = info.pushAppKey
            // Push is also made once per activation, always with the FCM provider and the
            // configuration's zone, and the internal report listens to it.
            if (pushAdapter == null && pushAppKey != null) {
                val push = GamebaseToastPushAdapter(activity, PushProvider.Type.FCM,
                        GamebaseToastPushInitSettings(pushAppKey, PushProvider.Type.FCM, configuration.zoneType))
                internalReport?.let { push.addListener(it) }
                pushAdapter = push.also { register(it) }
            }
            // This runs after purchase and push are registered, so if they are components they
            // receive this first launching too.
            components.forEach { it.onLaunchingInfoUpdate(info) }
            val storeCode = info.storeCode
            // Example: a stored launching with store "GG" followed by one with "ONE" notifies both
            // listener groups; a null on either side, or the first launching after activate,
            // notifies nobody.
            if (previousStoreCode != null && storeCode != null && storeCode != previousStoreCode) {
                launchingInfoListeners.forEach {
                    it.onStoreCodeChanged(GamebaseSystemInfoStoreCodeChangedResult(previousStoreCode, storeCode))
                }
                systemInfoListeners.forEach {
                    it.onSystemInfoResponse(GamebaseSystemInfoWrongChangedStoreCode(previousStoreCode, storeCode))
                }
            }
        }
        // Core-data listeners hear every outcome, success or failure, before the game's callback,
        // which always comes last.
        coreDataListeners.forEach { it.onCoreDataResponse(GamebaseCoreDataInitializeResult(configuration, info, exception)) }
        invokeCallback(callback, info, exception)
    }

    override fun onServerPushData(serverPushData: ServerPushData) {
        // Each event handed to the core goes to every registered part of the matching listener
        // type.
        serverPushListeners.forEach { it.onServerPushData(serverPushData) }
    }

    override fun onObserverData(observerData: ObserverData) {
        observerListeners.forEach { it.onObserverData(observerData) }
    }

    override fun onAuthTokenUpdate(authToken: AuthToken, providerName: String?, thirdProviderName: String?) {
        authTokenListeners.forEach { it.onAuthTokenUpdate(authToken, providerName, thirdProviderName) }
    }

    private inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Both creation and resume make the activity current, so whichever event came last
            // wins.
            lastActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            lastActivity = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only when the destroyed activity is the current one, so finishing a
            // background activity keeps the foreground one.
            if (lastActivity.get() === activity) lastActivity = WeakReference(null)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private const val TAG = "GamebaseCore"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCore"
        /**
         * Created when the companion object is first loaded; its construction already builds and
         * registers auth and contact, before any activate.
         */
        private val INSTANCE = GamebaseCore()

        @JvmStatic
        fun getInstance(): GamebaseCore = INSTANCE
    }
}
