/*
 * Turns SDK events into stability log entries and sends them through a logger once a launching
 * stability configuration has been loaded. The constructor sets initStatus to ASYNC_INITIALIZING
 * and starts a background thread. That thread picks the stability: the one passed in, or else the
 * bundled file and the encrypted preference cache, whichever has the newer appKeyVersion. It then
 * saves the stability, builds the Logger, marks the instance INITIALIZED and registers a
 * validation decorator. The listener callbacks forward to report methods, which hand their fields
 * and this instance to curried reporters from InternalReportHelper. report and post hold work in
 * coroutines while initialization is still running.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analytics.listeners.GameUserDataListener
import com.pridalio.android.gamebase.analytics.listeners.LevelUpListener
import com.pridalio.android.gamebase.analytics.listeners.PurchaseEventListener
import com.pridalio.android.gamebase.analytics.listeners.PurchaseListener
import com.pridalio.android.gamebase.analytics.listeners.UserLevelListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listeners.AuthListener
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.DecoratorManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.util.CoroutineHelper
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoader
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.push.listeners.PushListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.validation.InternalReportValidateDecorator
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.Logger
import com.pridalio.android.logger.LoggerConfiguration
import com.pridalio.android.logger.LoggerManager
import kotlin.concurrent.thread
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * launchingStability may be null, in which case the init thread loads it from the bundled file or
 * the cache; a null or empty zoneType falls back to the stored last user zone type.
 */
internal class GamebaseInternalReport(
    context: Context, launchingStability: LaunchingStability?,
    zoneType: String?
) : GamebaseComponent(), GameUserDataListener, LevelUpListener, PurchaseListener, UserLevelListener,
    PurchaseEventListener, AuthListener, PushListener, CoreDataListener, SystemInfoListener, ObserverListener,
    ServerPushListener {

    /**
     * Stays null until the init thread assigns it, and stays null if stability loading or logger
     * creation failed; report sends nothing while it is null.
     */
    private var logger: Logger? = null

    /**
     * Written once by the init thread; read by report, reportPurchase, the init fail counter and
     * the two public getters below.
     */
    private var launchingStability: LaunchingStability? = null

    /**
     * Milliseconds that report's polling coroutine has waited, compared with a 5000 ms limit; it
     * is a field, so the total adds up across report calls.
     */
    private var elapsedTime: Long = 0
    /**
     * Assigning a new pair rebuilds gamebaseStringLoader, but Delegates.observable does not fire
     * for the initial value, so the init thread builds the loader itself from this default pair.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        Pair(
            GamebaseStringSourceType.FILE,
            "defaultstability.json"
        )
    ) { _, _, new ->
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(new)
    }
    /**
     * Only read after the init thread assigns it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gamebaseStringLoader: StringLoader

    /**
     * Atomic because the init thread writes it while callers and coroutines read it; it moves
     * NOT_INITIALIZED to ASYNC_INITIALIZING to INITIALIZED.
     */
    private var initStatus = AtomicReference(InitStatus.NOT_INITIALIZED)

    init {
        // Example: null or "" returns the stored "init_last_user_zone_type" value, or "real" if
        // that value is missing or reading it throws; "beta" is returned as given.
        fun resolveZoneType(zoneType: String?): String {
            return if (zoneType.isNullOrEmpty()) {
                // Fall back to the last user zone type
                try {
                    PreferencesUtil.getEncryptedString(
                        "init_last_user_zone_type",
                        "real"
                    ) ?: "real"
                } catch (e: Exception) {
                    "real"
                }
            } else {
                zoneType
            }
        }

        // Set before the thread starts, so that report and post calls arriving during loading wait
        // for it rather than being dropped at once as uninitialized.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)

        // Runs on the constructing thread, before any of the background work.
        InternalReportHelper.initAppInfo(context)

        val zoneType = resolveZoneType(zoneType)

        // Everything from here until INITIALIZED runs off the caller's thread; the constructor
        // returns before the stability or logger exist.
        thread {
            // If stability is not given, load it from defaultstability.json or the cached configuration
            var loadedStability: LaunchingStability? = null
            if (launchingStability == null) {
                try {
                    // StringLoader settings
                    gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(gamebaseStringSourceInfoPair)
                    // If the loader returns null, the !! throws, and the outer catch sets the
                    // stability to null.
                    val defaultStabilityString =
                        gamebaseStringLoader.loadWithTimeout(context, gamebaseStringSourceInfoPair.second)!!
                    val defaultStability = JsonUtil.fromJson(
                        defaultStabilityString,
                        InternalReportStability::class.java
                    ).let {
                        // Any zone other than "alpha" or "beta", including "real" and the stored
                        // fallback, takes the real entry.
                        when (zoneType) {
                            "alpha" -> it.alpha
                            "beta" -> it.beta
                            else -> it.real
                        }
                    }
                    loadedStability = defaultStability

                    // The cache holds the JSON saved below on an earlier run, keyed by zone, so it
                    // is parsed with the same per-zone selection.
                    val cachedStability = try {
                        val internalReportStabilityString =
                            PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        if (!internalReportStabilityString.isNullOrEmpty()) {
                            JsonUtil.fromJson(
                                internalReportStabilityString,
                                InternalReportStability::class.java
                            ).let { stability ->
                                when (zoneType) {
                                    "alpha" -> stability.alpha
                                    "beta" -> stability.beta
                                    else -> stability.real
                                }
                            }
                        } else {
                            null
                        }
                    } catch (ex: Exception) {
                        com.pridalio.android.gamebase.base.log.Logger.v(
                            "GamebaseInternalReport",
                            "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION"
                        )
                        null
                    }
                    // The cache wins when its appKeyVersion is equal or greater. Example: default
                    // 3 with cached 5 picks the cache, and cached 3 also picks the cache; cached 2
                    // keeps the default.
                    if (cachedStability != null &&
                        cachedStability.appKeyVersion >= defaultStability.appKeyVersion
                    ) {
                        loadedStability = cachedStability
                    }
                } catch (e: Exception) {
                    // With a null stability no logger is built, yet the status still becomes
                    // INITIALIZED, so shouldLog rejects every later report.
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w(
                        "GamebaseInternalReport",
                        "Failed to load defaultstability.json : ${e.message}"
                    )
                    loadedStability = null
                }
            } else {
                // A stability passed in is used as is and is still saved to the cache below.
                loadedStability = launchingStability
            }
            this.launchingStability = loadedStability

            // Initialize logger
            var initLogger: Logger? = null
            var gamebaseInternalReportException: Exception? = null
            // Skipped entirely when no stability was resolved, leaving initLogger null.
            this.launchingStability?.let { stability ->
                try {
                    // Stores an object such as {"beta": {...}} with only the current zone, which
                    // the cached read above parses back for the same zone.
                    val configurationJson = JSONObject()
                        .put(
                            zoneType,
                            JSONObject(stability.toJsonString())
                        )
                    // A failed save does not stop logger creation; the exception is kept and
                    // reported as wrong usage once initialization is complete.
                    try {
                        PreferencesUtil.putEncryptedString(
                            "internal_report_configuration",
                            configurationJson.toString()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        com.pridalio.android.gamebase.base.log.Logger.w(
                            "GamebaseInternalReport",
                            "Exception occurred : ${e.message}"
                        )
                        gamebaseInternalReportException = e
                    }

                    // The zone is uppercased for the ServiceZone lookup, for example "beta"
                    // becomes "BETA", and ServiceZone.REAL is passed as the fallback.
                    val loggerConfiguration = LoggerConfiguration.Builder()
                        .setAppKey(stability.appKey)
                        .setServiceZone(
                            ServiceZone.toServiceZone(
                                zoneType.uppercase(Locale.ROOT),
                                ServiceZone.REAL
                            )
                        )
                        .build()
                    // An IllegalStateException leads to reusing the logger already registered for
                    // this appKey; NameNotFoundException leaves the logger null.
                    try {
                        initLogger = LoggerManager.getInstance().newLogger(context, loggerConfiguration)
                    } catch (e: IllegalStateException) {
                        // A logger for this app key already exists
                        initLogger = LoggerManager.getInstance().getLogger(stability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                        // The logger stays unset
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w(
                        "GamebaseInternalReport",
                        "Failed to initialize GamebaseInternalReport logger : ${e.message}"
                    )
                }
            }
            // The logger is assigned before the status flips, so a report released by INITIALIZED
            // always sees the final logger value.
            logger = initLogger
            initStatus.set(InitStatus.INITIALIZED)

            // The decorator is only registered after initialization is complete.
            DecoratorManager.addDecorator(InternalReportValidateDecorator(this))

            // Sent after INITIALIZED, so this report is not held back or dropped by the
            // init-status checks.
            gamebaseInternalReportException?.let { exception ->
                try {
                    reportWrongUsage(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseInternalReport",
                            6049,
                            exception
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w(
                        "GamebaseInternalReport",
                        "Exception occurred : ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Falls back to 0 when no stability has loaded yet or loading failed.
     */
    val appKeyVersion: Long
        get() = launchingStability?.appKeyVersion ?: 0

    /**
     * Falls back to false when no stability has loaded yet or loading failed.
     */
    val isUseFlagSpecificUser: Boolean
        get() = launchingStability?.isUseFlagSpecificUser ?: false

    /**
     * A null userId skips both the user field and the stored value; providerName and
     * thirdProviderName are not read here.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, providerName: String?, thirdProviderName: String?) {
        authToken.userId?.let { userId ->
            logger?.setUserField("GBLastLoggedInUserID", userId)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", userId)
        }

        // The provider comes from Gamebase, not from the providerName argument.
        Gamebase.getLastLoggedInProvider()?.let { lastLoggedInProvider ->
            logger?.setUserField("GBLastLoggedInIDP", lastLoggedInProvider)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", lastLoggedInProvider)
        }
    }

    /**
     * Passes the push registration result straight to reportPushRegister.
     */
    override fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        gamebaseNotificationOptions: GamebaseNotificationOptions?,
        gamebaseException: GamebaseException?
    ) {
        reportPushRegister(
            initSettings = initSettings,
            pushConfiguration = pushConfiguration,
            options = gamebaseNotificationOptions,
            exception = gamebaseException
        )
    }

    /**
     * T is matched at runtime with is; responses of any other type are ignored.
     */
    override fun <T> onCoreDataResponse(response: T) {
        when (response) {
            // Counted once the stability has loaded, against its initFailCount.
            is GamebaseCoreDataInitializeResult -> post { onGamebaseCoreDataInitialize(response) }
        }
    }

    /**
     * Only a wrong changed store code result is reported; other response types are ignored.
     */
    override fun <T> onSystemInfoResponse(response: T) {
        when (response) {
            is GamebaseSystemInfoWrongChangedStoreCode -> reportWrongChangedStoreCode(
                currStoreCode = response.currStoreCode,
                newStoreCode = response.newStoreCode
            )
        }
    }

    /**
     * Only heartbeat events count: code 7 goes to the banned member report and code 6 to the
     * invalid member report, and other codes are ignored.
     */
    override fun onObserverData(observerData: ObserverData) {
        if (observerData.type == "heartbeat") {
            if (observerData.code == 7) {
                reportBannedMember(observerData)
            }
            if (observerData.code == 6) {
                reportInvalidMember(observerData)
            }
        }
    }

    /**
     * Only the "transferKickout" server push type is reported.
     */
    override fun onServerPushData(serverPushData: ServerPushData) {
        if (serverPushData.type == "transferKickout") {
            reportTransferKickout(serverPushData)
        }
    }

    /**
     * Forwards to reportSetGameUserData, which reports at DEBUG level.
     */
    override fun onSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
        reportSetGameUserData(
            userLevel = userLevel,
            gameUserData = gameUserData,
            exception = exception
        )
    }

    /**
     * Forwards to reportLevelUp, which reports at DEBUG level.
     */
    override fun onTraceLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        reportLevelUp(
            userLevel = userLevel,
            levelUpData = levelUpData,
            exception = exception
        )
    }

    /**
     * Forwards to reportPurchaseComplete, which reports at DEBUG level.
     */
    override fun onPurchaseComplete(
        userLevel: Int?,
        paymentSeq: String,
        exception: GamebaseException?
    ) {
        reportPurchaseComplete(
            userLevel = userLevel,
            paymentSeq = paymentSeq,
            exception = exception
        )
    }

    /**
     * Forwards the message to reportResetUserLevel.
     */
    override fun onResetUserLevel(message: String?) {
        reportResetUserLevel(
            additionalMessage = message
        )
    }

    /**
     * Forwards the purchase details to reportPurchase; storeCode is not passed on.
     */
    override fun onPurchase(
        appKey: String?, storeCode: String?, itemSeq: Long?, productId: String?,
        purchasePayloadString: String?, purchasableReceipt: PurchasableReceipt?, userLevel: Int?,
        exception: GamebaseException?
    ) {
        reportPurchase(
            appKey = appKey,
            itemSeq = itemSeq,
            productId = productId,
            purchasePayloadString = purchasePayloadString,
            purchasableReceipt = purchasableReceipt,
            userLevel = userLevel,
            exception = exception
        )
    }

    /**
     * Sends one log entry at logLevel, either at once or after waiting for initialization, and
     * only when the loaded stability allows it.
     */
    fun report(
        logLevel: LogLevel,
        category: String,
        stabilityCode: String,
        customFields: Map<String, Any?>
    ) {
        // Requires INITIALIZED, a stability, and at least one of its use flags, and the level must
        // be at or above the configured one. LogLevel.valueOf throws if the stored logLevel string
        // names no enum constant.
        fun shouldLog(status: InitStatus, launchingStability: LaunchingStability?, logLevel: LogLevel): Boolean {
            if (status != InitStatus.INITIALIZED) {
                return false
            }
            if (launchingStability == null) {
                return false
            }
            if (!launchingStability.isUseFlag && !launchingStability.isUseFlagSpecificUser) {
                return false
            }
            return logLevel.priority() >= LogLevel.valueOf(launchingStability.logLevel).priority()
        }

        // True only while still initializing and under max; NOT_INITIALIZED and INITIALIZED both
        // return false.
        fun isAsyncInitializingBeforeTimeout(status: InitStatus, elapsedTime: Long, max: Long): Boolean {
            return if (status != InitStatus.ASYNC_INITIALIZING) {
                false
            } else {
                elapsedTime < max
            }
        }

        // Rechecks the status and stability when it runs, not when report is called, so a delayed
        // entry sees the state that the init thread left.
        val runnable = Runnable {
            logger?.let {
                if (shouldLog(initStatus.get(), launchingStability, logLevel)) {
                    when (logLevel) {
                        LogLevel.DEBUG -> it.debug(category, stabilityCode, customFields)
                        LogLevel.INFO -> it.info(category, stabilityCode, customFields)
                        LogLevel.WARN -> it.warn(category, stabilityCode, customFields)
                        LogLevel.ERROR -> it.error(category, stabilityCode, customFields)
                        LogLevel.FATAL -> it.fatal(category, stabilityCode, customFields)
                    }
                }
            }
        }

        // While initializing, a coroutine waits in 200 ms steps. The do-while makes at least one
        // wait, and starting from 0 it stops after 25 steps at 5000 ms or as soon as
        // initialization ends.
        if (isAsyncInitializingBeforeTimeout(initStatus.get(), elapsedTime, 5000L)) {
            val interval = 200L
            val max = 5000L
            CoroutineHelper.launchNamed("GamebaseInternalReport.report") {
                do {
                    delay(interval)
                    elapsedTime += interval
                } while (isAsyncInitializingBeforeTimeout(initStatus.get(), elapsedTime, max))
                runnable.run()
            }
        } else {
            // Runs on the caller's thread; if the status is not INITIALIZED, shouldLog drops the
            // entry.
            runnable.run()
        }
    }

    /**
     * Runs func with this instance once initialization has finished, or drops it if the status is
     * still not INITIALIZED after about 2000 ms.
     */
    fun post(func: (report: GamebaseInternalReport) -> Unit) {
        fun isInitialized(status: InitStatus): Boolean {
            return status == InitStatus.INITIALIZED
        }

        fun isAsyncInitializingBeforeTimeout(status: InitStatus, elapsedTime: Long, max: Long): Boolean {
            return if (status != InitStatus.ASYNC_INITIALIZING) {
                false
            } else {
                elapsedTime < max
            }
        }

        // Unlike report, the wait counter is local, so every post call gets its own wait: 150 ms
        // steps while under 2000 ms, which is at most 14 steps or 2100 ms.
        CoroutineHelper.launchNamed("GamebaseInternalReport.post") {
            val delayUnit = 150L
            val max = 2000L
            var elapsedTime = 0L
            while (
                isAsyncInitializingBeforeTimeout(initStatus.get(), elapsedTime, max)
            ) {
                delay(delayUnit)
                elapsedTime += delayUnit
            }

            if (isInitialized(initStatus.get())) {
                func(this@GamebaseInternalReport)
            }
        }
    }

    // Report Init
    fun reportMultipleInitFailure(gbConfiguration: GamebaseConfiguration, exception: GamebaseException?) {
        // Map plus map builds a new map, and keys from the exception params replace equal keys
        // from the configuration params.
        val map = InternalReportHelper.toParamMap("GBConfiguration" to gbConfiguration) +
                InternalReportHelper.getExceptionParams()(exception)
        // The reporter is applied one argument at a time: level, this instance, fields, category,
        // a null argument, then the stability code.
        InternalReportHelper.getLogLevelReporter()(LogLevel.WARN)(this)(map)("Init")(null)("FAILED_MULTIPLE_TIMES")
    }

    // 1. IDP login
    fun reportLastProviderLogin(idpName: String?, loggedInProviderName: String?, exception: GamebaseException?) {
        // The third IDP code is added only when loggedInProviderName is non-null.
        val map = HashMap<String, Any?>().apply {
            loggedInProviderName?.let { putAll(InternalReportHelper.toParamMap("GBLoginThirdIDPCode" to it)) }
        }
        // toString on a null idpName gives the text "null", so the IDP field is always present.
        InternalReportHelper.getAuthProviderReporter()(exception)(idpName.toString())(map)("GBLoginIDP")(this)(
            "Login"
        )("LAST_PROVIDER_LOGIN")
    }

    /**
     * Same reporter as the last provider login, with the caller's extra attributes as fields and
     * "LOGIN" as the code.
     */
    fun reportLoginIdp(idpName: String?, additionalAttrMap: Map<String, Any?>?, exception: GamebaseException?) {
        InternalReportHelper.getAuthProviderReporter()(exception)(idpName.toString())(additionalAttrMap)(
            "GBLoginIDP"
        )(this)("Login")("LOGIN")
    }

    // 2. Credential login
    fun reportLogin(credential: Map<String, Any?>, exception: GamebaseException?) {
        // The credential map is passed as is, with "GBLoginIDP" as the key name given to the
        // reporter.
        InternalReportHelper.getCredentialReporter()(exception)(credential)("GBLoginIDP")(this)("Login")("LOGIN")
    }

    // 3. Mapping type A (IDP)
    fun reportMappingIdp(idpName: String?, additionalAttrMap: Map<String, Any?>?, exception: GamebaseException?) {
        // Same shape as reportLoginIdp, with the mapping key name, category and code.
        InternalReportHelper.getAuthProviderReporter()(exception)(idpName.toString())(additionalAttrMap)(
            "GBMappingIDP"
        )(this)("AddMapping")("MAPPING")
    }

    // 4. Mapping type B (Credential)
    fun reportMapping(credential: Map<String, Any?>, exception: GamebaseException?) {
        // Same shape as reportLogin, with the mapping key name, category and code.
        InternalReportHelper.getCredentialReporter()(exception)(credential)("GBMappingIDP")(this)("AddMapping")(
            "MAPPING"
        )
    }

    // 5. Forcing mapping type A
    fun reportForcibleMappingWithCode(
        code: String?,
        loginIdp: String?,
        additionalAttrMap: Map<String, Any?>?,
        exception: GamebaseException?
    ) {
        // A null code or loginIdp reaches the reporter as the text "null".
        InternalReportHelper.getForcingMappingAuthReporter()(exception)(code.toString())(loginIdp.toString())(
            additionalAttrMap
        )("GBMappingIDP")(this)("AddMapping")("MAPPING_FORCIBLY")
    }

    // 6. Forcing mapping type B (Credential)
    fun reportForcibleMappingWithIdp(loginIdp: String?, credential: Map<String, Any?>, exception: GamebaseException?) {
        // A null loginIdp reaches the reporter as the text "null"; the credential map is passed on
        // as is.
        InternalReportHelper.getForcingMappingReporter()(exception)(loginIdp.toString())(credential)("GBMappingIDP")(
            this
        )("AddMapping")("MAPPING_FORCIBLY")
    }

    // 7. Logout
    fun reportLogout(exception: GamebaseException?) {
        // Takes no extra fields; only the exception and the fixed "Auth" and "Logout" labels go to
        // the reporter.
        InternalReportHelper.getExceptionReporter()(exception)(this)(emptyMap())("Auth")("Logout")("LOGOUT")
    }

    // 8. Withdraw
    fun reportWithdraw(exception: GamebaseException?) {
        // Same shape as reportLogout, with the withdraw labels.
        InternalReportHelper.getExceptionReporter()(exception)(this)(emptyMap())("Auth")("Withdraw")("WITHDRAW")
    }

    // 9. Transfer account-related
    fun reportIssueTransfer(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        // The transfer account info may be null and is still wrapped under its key.
        InternalReportHelper.getTransferAccountReporter()(exception)(this)(
            InternalReportHelper.toParamMap("GBTransferAccountInfo" to transferAccountInfo)
        )("ISSUE_TRANSFER")
    }

    /**
     * Same fields as reportIssueTransfer, sent with the query code.
     */
    fun reportQueryTransfer(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        InternalReportHelper.getTransferAccountReporter()(exception)(this)(
            InternalReportHelper.toParamMap("GBTransferAccountInfo" to transferAccountInfo)
        )("QUERY_TRANSFER")
    }

    fun reportRenewTransfer(
        renewConfiguration: TransferAccountRenewConfiguration?,
        transferAccountInfo: TransferAccountInfo?,
        exception: GamebaseException?
    ) {
        // A null receiver makes the !! throw, and the catch turns that into an empty JSON object,
        // as it does for any parse failure.
        fun TransferAccountRenewConfiguration?.toRenewConfigJson(): JSONObject {
            return try {
                // Keep the password out of the report
                JSONObject(this!!.toJsonString()).apply { remove("accountPassword") }
            } catch (e: Exception) {
                JSONObject()
            }
        }

        InternalReportHelper.getTransferAccountReporter()(exception)(this)(
            InternalReportHelper.toParamMap(
                "GBTransferAccountRenewConfiguration" to renewConfiguration.toRenewConfigJson(),
                "GBTransferAccountInfo" to transferAccountInfo
            )
        )("RENEW_TRANSFER")
    }

    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, exception: GamebaseException?) {
        // The account id is always present, as "null" when absent; the auth token is added only
        // when non-null.
        val map = InternalReportHelper.toParamMap("GBAccountId" to accountId.toString()).apply {
            authToken?.let { putAll(InternalReportHelper.toParamMap("GBAuthToken" to it)) }
        }
        InternalReportHelper.getTransferAccountReporter()(exception)(this)(map)("TRANSFER_ACCOUNT")
    }

    // 10. Temporary withdrawal-related
    fun reportRequestTemporaryWithdrawal(exception: GamebaseException?) {
        // Sent with the "Auth" category and "TemporaryWithdrawalInfo" label, and no extra fields.
        InternalReportHelper.getExceptionReporter()(exception)(this)(emptyMap())("Auth")("TemporaryWithdrawalInfo")(
            "REQUEST_TEMPORARY_WITHDRAWAL"
        )
    }

    /**
     * Same labels as the request, with the cancel code.
     */
    fun reportCancelTemporaryWithdrawal(exception: GamebaseException?) {
        InternalReportHelper.getExceptionReporter()(exception)(this)(emptyMap())("Auth")("TemporaryWithdrawalInfo")(
            "CANCEL_TEMPORARY_WITHDRAWAL"
        )
    }

    // 11. WebView
    fun reportOpenWebView(
        url: String?, webViewConfiguration: GamebaseWebViewConfiguration?,
        exception: GamebaseException?
    ) {
        // The URL is always present, as "null" when absent; the configuration is added only when
        // given.
        val map = InternalReportHelper.toParamMap("GBURL" to url.toString()).apply {
            webViewConfiguration?.let { putAll(InternalReportHelper.toParamMap("GBWebViewConfiguration" to it)) }
        }
        InternalReportHelper.getExceptionReporter()(exception)(this)(map)("WebView")(null)("OPEN")
    }

    // 12. Wrong usage
    fun reportWrongUsage(
        functionName: String?,
        errorLog: String?,
        exception: GamebaseException? = null,
        userPayload: JSONObject? = null
    ) {
        // Both fields are always present, as "null" when absent; the payload is added only when
        // given.
        val map = InternalReportHelper.toParamMap(
            "GBFunctionName" to functionName.toString(),
            "GBErrorLog" to errorLog.toString()
        ).apply {
            userPayload?.let {
                putAll(InternalReportHelper.toParamMap("GBWrongUsagePayload" to it))
            }
        }
        // Always sent at ERROR level, with the options from getWrongUsageOption placed before this
        // instance in the call chain.
        InternalReportHelper.getWrongUsageReporter()(exception)(LogLevel.ERROR)(
            InternalReportHelper.getWrongUsageOption()
        )(this)(map)("Common")(null)("WRONG_USAGE")
    }

    // Internal Methods
    private fun reportBannedMember(observerData: ObserverData) {
        // Sent at INFO level with the whole observer data as one field.
        InternalReportHelper.getLogLevelReporter()(LogLevel.INFO)(this)(
            InternalReportHelper.toParamMap("GBObserverData" to observerData)
        )("Event")(null)("OBSERVER_BANNED_MEMBER")
    }

    private fun reportInvalidMember(observerData: ObserverData) {
        // Same shape as the banned member report, with its own stability code.
        InternalReportHelper.getLogLevelReporter()(LogLevel.INFO)(this)(
            InternalReportHelper.toParamMap("GBObserverData" to observerData)
        )("Event")(null)("OBSERVER_INVALID_MEMBER")
    }

    /**
     * The whole server push data becomes one field and is sent at INFO level.
     */
    private fun reportTransferKickout(serverPushData: ServerPushData) {
        val payloadMap = InternalReportHelper.toParamMap("GBServerPushData" to serverPushData)
        InternalReportHelper.getLogLevelReporter()(LogLevel.INFO)(
            this
        )(payloadMap)("Event")(null)("SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * Runs through post, so launchingStability is read after initialization. The failure count is
     * kept in encrypted preferences, so it adds up across app launches.
     */
    private fun onGamebaseCoreDataInitialize(gamebaseCoreDataInitializeResult: GamebaseCoreDataInitializeResult) {
        fun resetFailCount() {
            PreferencesUtil.putEncryptedInt("init_failed_initialize_count", 0)
        }

        fun incrementFailCountAndCheck(): Boolean {
            // Example: with initFailCount 3, stored 0 becomes 1 and then 2; the third failure
            // gives 3, which is reset to 0 and reported. With no stability the threshold is 1, so
            // every failure is reported.
            val count = PreferencesUtil.getEncryptedInt("init_failed_initialize_count", 0) + 1
            if (count >= (launchingStability?.initFailCount ?: 1L)) {
                resetFailCount()
                return true
            } else {
                PreferencesUtil.putEncryptedInt(
                    "init_failed_initialize_count",
                    count
                )
                return false
            }
        }

        // Any success clears the count, so only failures in a row reach the threshold.
        if (Gamebase.isSuccess(gamebaseCoreDataInitializeResult.gbException)) {
            resetFailCount()
        } else {
            if (incrementFailCountAndCheck()) {
                reportMultipleInitFailure(
                    gbConfiguration = gamebaseCoreDataInitializeResult.configuration,
                    exception = gamebaseCoreDataInitializeResult.gbException
                )
            }
        }
    }

    private fun reportWrongChangedStoreCode(currStoreCode: String?, newStoreCode: String?) {
        // Both store codes are always present, as "null" when absent.
        val payloadMap = InternalReportHelper.toParamMap(
            "GBCurrentStoreCode" to currStoreCode.toString(),
            "GBNewStoreCode" to newStoreCode.toString()
        )
        InternalReportHelper.getLogLevelTransferAccountReporter()(LogLevel.ERROR)(
            this
        )(payloadMap)("Purchase")(null)("WRONG_CHANGED_STORECODE")
    }

    private fun reportPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        exception: GamebaseException?
    ) {
        // The app key, push type and configuration are always included; the notification options
        // are added only when given.
        val map = InternalReportHelper.toParamMap(
            "GBTCPushAppKey" to initSettings.appKey,
            "GBPushType" to initSettings.pushType,
            "GBPushConfiguration" to pushConfiguration
        ).apply {
            options?.let { putAll(InternalReportHelper.toParamMap("GBNotificationOptions" to it)) }
        }
        InternalReportHelper.getExceptionReporter()(exception)(this)(map)("Push")(null)("REGISTER")
    }

    private fun reportSetGameUserData(
        userLevel: Int?,
        gameUserData: GameUserData?,
        exception: GamebaseException?
    ) {
        // The level is always present, as "null" when absent; the game user data is added only
        // when given.
        val map = InternalReportHelper.toParamMap("GBTAAUserLevel" to userLevel.toString()).apply {
            gameUserData?.let {
                putAll(InternalReportHelper.toParamMap("GBGameUserData" to it))
            }
        }
        InternalReportHelper.getExceptionLevelReporter()(exception)(LogLevel.DEBUG)(this)(map)("TAA")(null)(
            "SET_GAME_USER_DATA"
        )
    }

    private fun reportLevelUp(
        userLevel: Int?,
        levelUpData: LevelUpData?,
        exception: GamebaseException?
    ) {
        // Same shape as reportSetGameUserData, with the level up data.
        val map = InternalReportHelper.toParamMap("GBTAAUserLevel" to userLevel.toString()).apply {
            levelUpData?.let {
                putAll(InternalReportHelper.toParamMap("GBLevelUpData" to it))
            }
        }
        InternalReportHelper.getExceptionLevelReporter()(exception)(LogLevel.DEBUG)(this)(map)("TAA")(null)(
            "TRACE_LEVEL_UP"
        )
    }

    private fun reportPurchaseComplete(
        userLevel: Int?,
        paymentSeq: String,
        exception: GamebaseException?
    ) {
        // Both fields are always present; paymentSeq is non-null by its type.
        val map = InternalReportHelper.toParamMap(
            "GBTAAUserLevel" to userLevel.toString(),
            "GBPaymentSeq" to paymentSeq
        )
        InternalReportHelper.getExceptionLevelReporter()(exception)(LogLevel.DEBUG)(this)(map)("TAA")(null)(
            "PURCHASE_COMPLETE"
        )
    }

    private fun reportResetUserLevel(additionalMessage: String?) {
        // A null message is sent as the text "null".
        InternalReportHelper.getLogLevelReporter()(LogLevel.DEBUG)(this)(
            InternalReportHelper.toParamMap("GBAdditionalMessage" to additionalMessage.toString())
        )("TAA")(null)("RESET_USER_LEVEL")
    }

    private fun reportPurchase(
        appKey: String?,
        itemSeq: Long?,
        productId: String?,
        purchasePayloadString: String?,
        purchasableReceipt: PurchasableReceipt?,
        userLevel: Int?,
        exception: GamebaseException?
    ) {
        // The app key is always present, as "null" when absent; item seq, product id and payload
        // are each added only when non-null.
        val payloadMap = InternalReportHelper.toParamMap("GBTCIapAppKey" to appKey.toString()).apply {
            itemSeq?.let { putAll(InternalReportHelper.toParamMap("GBItemSeq" to it.toString())) }
            productId?.let { putAll(InternalReportHelper.toParamMap("GBGamebaseProductId" to it)) }
            purchasePayloadString?.let {
                putAll(InternalReportHelper.toParamMap("GBPurchasePayload" to it))
            }

            launchingStability?.let {
                // The payment seq and user level are added only when the configured level's
                // priority is no higher than DEBUG's; with no stability they are left out.
                if (LogLevel.valueOf(it.logLevel).priority() <= LogLevel.DEBUG.priority()) {
                    purchasableReceipt?.let { receipt ->
                        putAll(InternalReportHelper.toParamMap("GBPaymentSeq" to receipt.paymentSeq))
                    }
                    putAll(InternalReportHelper.toParamMap("GBTAAUserLevel" to userLevel.toString()))
                }
            }
        }

        // The exception and fields go to the reporter with the "Purchase" category and "PURCHASE"
        // code.
        InternalReportHelper.getExceptionTransferAccountReporter()(exception)(this)(payloadMap)("Purchase")(null)("PURCHASE")
    }

    /**
     * NOT_INITIALIZED is the starting value, but the constructor replaces it at once with
     * ASYNC_INITIALIZING.
     */
    internal enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    /**
     * Launching info updates do not change the stability loaded at construction.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // do nothing.
    }
}
