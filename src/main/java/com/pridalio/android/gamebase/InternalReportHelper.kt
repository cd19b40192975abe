/*
 * Builds internal diagnostic reports and sends them through GamebaseInternalReport.report, using
 * curried lambdas that each take one argument. fullReportLogger takes its arguments in a fixed
 * order: exception, log level, stability-code builder, report object, user fields, category,
 * sub-category and stability body. Applying the last argument merges every parameter map and sends
 * the report. The other reporters pre-apply the leading arguments, so callers supply only the
 * rest. initAppInfo fills gamebaseParams, and systemInfoParams copies that map on its first use,
 * so app info set after the first report is never sent.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.logger.LogLevel
import org.json.JSONObject
import java.util.Locale

/**
 * Written only by initAppInfo and read once, when systemInfoParams is first evaluated.
 */
private val gamebaseParams = hashMapOf<String, String>()
/**
 * Evaluated on the first report and then fixed for the process, so these device and app values are
 * not re-read per report.
 */
private val systemInfoParams by lazy {
    stringHashMapOf(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.toUpperCase(Locale.ROOT),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId.toString(),
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    ).apply {
        // Copies the game ID and name present at this moment; entries added to gamebaseParams
        // afterwards never reach reports.
        putAll(gamebaseParams)
    }
}
/**
 * Returns an empty map on success; otherwise the exception text goes under "txtGBException",
 * because stringHashMapOf prefixes exceptions with "txt".
 */
private val exceptionParams = { gbException: GamebaseException? ->
    if (Gamebase.isSuccess(gbException)) {
        hashMapOf<String, String>()
    } else {
        stringHashMapOf(
            "GBException" to gbException!!,
            "GBErrorCode" to gbException.code,
            "GBErrorDomain" to gbException.domain
        ).also { params ->
            val cause = gbException.cause
            if (cause != null) {
                // A cause with a null message yields the literal text "null" here.
                params.putAll(stringHashMapOf("GBDetailErrorMessage" to cause.message.toString()))
                // A non-Gamebase cause gets code -1, e.g. a cause with message "timeout" adds
                // GBDetailErrorMessage "timeout" and GBDetailErrorCode "-1".
                params.putAll(
                    if (cause is GamebaseException)
                        stringHashMapOf("GBDetailErrorCode" to cause.code.toString())
                    else stringHashMapOf("GBDetailErrorCode" to (-1).toString())
                )
            }
            if (GamebaseError.isCanceled(gbException))
                params.putAll(stringHashMapOf("GBIsUserCanceled" to "Y"))
            if (GamebaseError.isExternalLibraryError(gbException))
                params.putAll(stringHashMapOf("GBIsExternalLibraryError" to "Y"))
        }
    }
}
/**
 * A user cancel is logged at INFO, like success, rather than ERROR.
 */
private val exceptionLogLevel = { gbException: GamebaseException? ->
    when {
        Gamebase.isSuccess(gbException) -> LogLevel.INFO
        GamebaseError.isCanceled(gbException) -> LogLevel.INFO
        else -> LogLevel.ERROR
    }
}
/**
 * Success is checked before cancel, so the status suffix is SUCCESS, CANCELED or FAILED in that
 * priority.
 */
private val resultStatus = { gbException: GamebaseException? ->
    when {
        Gamebase.isSuccess(gbException) -> "SUCCESS"
        GamebaseError.isCanceled(gbException) -> "CANCELED"
        else -> "FAILED"
    }
}
/**
 * Ignores the category, e.g. body "transfer" gives "GB_IAP_TRANSFER" whatever category is passed.
 */
private val iapStabilityCode = { stabilityBody: String ->
    { _: String ->
        "GB_IAP_$stabilityBody".toUpperCase(Locale.ROOT)
    }
}
/**
 * Upper-cases the whole code, e.g. category "Auth" and body "Login" give "GB_AUTH_LOGIN".
 */
private val categoryStabilityCode = { stabilityBody: String ->
    { category: String ->
        "GB_${category}_$stabilityBody".toUpperCase(Locale.ROOT)
    }
}
/**
 * Appends the result status before the category builder runs, e.g. body "Login", a canceled
 * exception and category "Auth" give "GB_AUTH_LOGIN_CANCELED".
 */
private val exceptionStabilityCode = { gbException: GamebaseException? ->
    { stabilityBody: String ->
        categoryStabilityCode("${stabilityBody}_${resultStatus(gbException)}")
    }
}
private val exceptionIapStabilityCode = { gbException: GamebaseException? ->
    { stabilityBody: String ->
        iapStabilityCode("${stabilityBody}_${resultStatus(gbException)}")
    }
}

/**
 * The map sum applies left to right, so user fields can override system keys but not sub-category,
 * exception or version entries. The stability code is built once and passed both as the report
 * argument and as GBStabilityCode.
 */
private val fullReportLogger = { gbException: GamebaseException? ->
    { logLevel: LogLevel ->
        { getStabilityCodeFunc: (String) -> (String) -> String ->
            { internalReport: GamebaseInternalReport ->
                { userFields: Map<String, Any?> ->
                    { category: String ->
                        { subCategory1: String? ->
                            { stabilityCodeBody: String ->
                                getStabilityCodeFunc(stabilityCodeBody)(category).let { stabilityCode ->
                                    val params =
                                        subCategory1?.let {
                                            stringHashMapOf("GBSubCategory1" to subCategory1)
                                        } ?: run {
                                            hashMapOf<String, String>()
                                        }
                                    // Added last, so no user field can replace the report version.
                                    val versionParams = stringHashMapOf("GBInternalReportVersion" to internalReport.appKeyVersion)
                                    // later maps override earlier ones on equal keys
                                    internalReport.report(
                                        logLevel, category, stabilityCode,
                                        systemInfoParams + getSystemParams(stabilityCode) + userFields + params +
                                                exceptionParams(gbException) + versionParams
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * With no exception, the exception map is empty and the stability code gets no status suffix.
 */
internal val logLevelReporter = { logLevel: LogLevel ->
    fullReportLogger(null)(logLevel)(categoryStabilityCode)
}

/**
 * Log level and status suffix both come from the exception, so a cancel reports INFO with
 * "_CANCELED".
 */
private val exceptionReporter = { gbException: GamebaseException? ->
    fullReportLogger(gbException)(exceptionLogLevel(gbException))(exceptionStabilityCode(gbException))
}

/**
 * Like exceptionReporter, but the caller picks the log level while the status suffix still follows
 * the exception.
 */
internal val exceptionLevelReporter = { gbException: GamebaseException? ->
    { logLevel: LogLevel ->
        fullReportLogger(gbException)(logLevel)(exceptionStabilityCode(gbException))
    }
}

/**
 * When the flag is off, this returns a no-op chain of the same shape, so callers can apply the
 * remaining arguments without checking the flag.
 */
private val levelReporter = { logLevel: LogLevel ->
    { internalReport: GamebaseInternalReport ->
        if (internalReport.isUseFlagSpecificUser) {
            logLevelReporter(logLevel)(internalReport)
        } else {
            { _: Map<String, Any?> -> { _: String -> { _: String? -> { _: String -> } } } }
        }
    }
}

/**
 * Same gating as levelReporter, for exception reports.
 */
private val specificUserExceptionReporter = { gbException: GamebaseException? ->
    { internalReport: GamebaseInternalReport ->
        if (internalReport.isUseFlagSpecificUser) {
            exceptionReporter(gbException)(internalReport)
        } else {
            { _: Map<String, Any?> -> { _: String -> { _: String? -> { _: String -> } } } }
        }
    }
}

/**
 * The credential's provider_name is stored under the caller-chosen providerKey; a null credential
 * gives an empty value, and a missing entry gives "null".
 */
private val credentialReporter =
    { gbException: GamebaseException? ->
        { credential: Map<String, Any?>? ->
            { providerKey: String ->
                { internalReport: GamebaseInternalReport ->
                    val authProvider = credential?.let { it["provider_name"].toString() } ?: ""
                    val extraParams = stringHashMapOf(providerKey to authProvider)

                    // Stored as JSON text under "txtGBCredential" because the value is a Map.
                    credential?.let {
                        extraParams.putAll(stringHashMapOf("GBCredential" to credential))
                    }

                    // toString never returns null here, so for any non-null credential this key is
                    // set, to "null" when thirdIdPCode is absent.
                    credential?.let { it["thirdIdPCode"].toString() }?.let { thirdIdPCode ->
                        extraParams.putAll(stringHashMapOf("GBLoginThirdIDPCode" to thirdIdPCode))
                    }

                    // Fixes the category to "Auth" and returns a function still awaiting the
                    // sub-category and stability body.
                    exceptionReporter(gbException)(internalReport)(extraParams)("Auth")
                }
            }
        }
    }

private val authProviderReporter =
    { gbException: GamebaseException? ->
        { authProvider: String ->
            { credential: Map<String, Any?>? ->
                credentialReporter(gbException)(stringHashMapOf("provider_name" to authProvider).also {
                    // Credential entries are added after provider_name, so a provider_name inside
                    // the credential replaces authProvider.
                    it.putAll(credential?.mapValues { (_, value) -> value.toString() } ?: mutableMapOf())
                })
            }
        }
    }

/**
 * A null forcingMappingKey is sent as the text "null"; a credential entry with the same key
 * replaces it.
 */
internal val forcingMappingReporter =
    { gbException: GamebaseException? ->
        { forcingMappingKey: String? ->
            { credential: Map<String, Any?>? ->
                credentialReporter(gbException)(stringHashMapOf("GBForcingMappingKey" to forcingMappingKey.toString()).also {
                    it.putAll(credential?.mapValues { (_, value) -> value.toString() } ?: mutableMapOf())
                })
            }
        }
    }

internal val forcingMappingAuthReporter =
    { gbException: GamebaseException? ->
        { forcingMappingKey: String? ->
            { authProvider: String ->
                { credential: Map<String, Any?>? ->
                    authProviderReporter(gbException)(authProvider)(stringHashMapOf("GBForcingMappingKey" to forcingMappingKey.toString()).also {
                        // This map becomes the credential for authProviderReporter, which puts
                        // provider_name under it, so the credential's own provider_name still
                        // wins.
                        it.putAll(credential?.mapValues { (_, value) -> value.toString() } ?: mutableMapOf())
                    })
                }
            }
        }
    }

/**
 * Uses IAP codes, e.g. body "Transfer" with a failure gives "GB_IAP_TRANSFER_FAILED" regardless of
 * category.
 */
internal val exceptionTransferAccountReporter = { gbException: GamebaseException? ->
    fullReportLogger(gbException)(exceptionLogLevel(gbException))(exceptionIapStabilityCode(gbException))
}
internal val logLevelTransferAccountReporter = { logLevel: LogLevel ->
    fullReportLogger(null)(logLevel)(iapStabilityCode)
}
/**
 * Fixes category "Auth" and sub-category "TransferAccount"; e.g. body "Issue" with a failed
 * exception gives "GB_AUTH_ISSUE_FAILED".
 */
internal val transferAccountReporter = { gbException: GamebaseException? ->
    { internalReport: GamebaseInternalReport ->
        { userFields: Map<String, Any?> ->
            exceptionReporter(gbException)(internalReport)(userFields)("Auth")("TransferAccount")
        }
    }
}

fun sendInternalReport(
    stabilityCode: String?,
    message: String?,
    gbException: GamebaseException? = null,
    extraData: JSONObject? = null
) {
    // Nothing is sent while the core has no internal report object.
    GamebaseCore.getInstance().internalReport?.reportWrongUsage(stabilityCode, message, gbException, extraData)
}

fun initAppInfo(context: Context) {
    context.applicationInfo.packageName?.let { packageName ->
        gamebaseParams["GBGameID"] = packageName
    }
    try {
        // If the label is not a string resource, the lookup throws, the exception is ignored and
        // GBGameName stays unset.
        context.resources.getString(context.applicationInfo.labelRes).also {
            gamebaseParams["GBGameName"] = it
        }
    } catch (e: Exception) {
    }
}

/**
 * Builds a string map from the pairs, skipping null values. Objects and maps are stored
 * as text under the key prefixed with "txt".
 */
private fun stringHashMapOf(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    val map = HashMap<String, String>()
    // Null values are dropped, and for duplicate keys the later pair wins through toMap; e.g.
    // ("GBCredential" to aMap) becomes "txtGBCredential" holding its JSON.
    map.putAll(pairs.filter { it.second != null }.map { (key, value) ->
        when (value) {
            is ValueObject, is JSONObject, is GamebaseException -> "txt$key" to value.toString()
            is Map<*, *> -> "txt$key" to JsonUtil.toJSONString(value)
            else -> key to value.toString()
        }
    }.toMap())
    return map
}

/**
 * Runs on every report, so login and zone values reflect the current state rather than the first
 * report.
 */
private fun getSystemParams(stabilityCode: String): Map<String, Any> {
    // A preferences failure falls back to null, which is later sent as the text "null".
    val lastLoggedInUserId = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    } catch (e: Exception) {
        null
    }
    val lastLoggedInIdp = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null)
    } catch (e: Exception) {
        null
    }
    // Before initialization the live zone is unknown, so the stored zone type is used, defaulting
    // to "real" when it is missing or unreadable.
    val lastLaunchingZoneType = if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        try {
            PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
        } catch (e: Exception) {
            "real"
        }
    }

    val systemInfo = GamebaseSystemInfo.getInstance()

    return stringHashMapOf(
        "GBStabilityCode" to stabilityCode,
        "GBLaunchingZone" to lastLaunchingZoneType.toUpperCase(Locale.ROOT),
        "GBGameEngine" to systemInfo.gameEngine.toString(),
        "GBGuestUUID" to systemInfo.deviceKey,
        "GBDeviceLanguageCode" to systemInfo.deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to systemInfo.displayLanguageCode,
        "GBCountryCodeDevice" to systemInfo.countryCodeOfDevice,
        "GBStoreCode" to systemInfo.storeCode.toString(),
        "GBNetworkType" to systemInfo.networkName.toString().toUpperCase(Locale.ROOT),
        "GBCarrier" to systemInfo.networkOperatorName.toString(),
        // 本地记录的最后登录成功的帐号
        "GBLastLoggedInUserID" to lastLoggedInUserId.toString(),
        "GBLastLoggedInIDP" to lastLoggedInIdp.toString()
    )
}

/**
 * The report builders and the wrong-usage report, under the names that the internal report and
 * the components call.
 */
object InternalReportHelper {
    /**
     * Lets other classes build maps with the same null skipping and "txt" prefixing.
     */
    fun toParamMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> = stringHashMapOf(*pairs)
    fun getExceptionParams() = exceptionParams
    /**
     * Gives callers the category-prefixed code builder to pass to the full reporter for
     * wrong-usage reports.
     */
    fun getWrongUsageOption() = categoryStabilityCode
    internal fun getLogLevelReporter() = logLevelReporter
    internal fun getExceptionReporter() = exceptionReporter
    internal fun getExceptionLevelReporter() = exceptionLevelReporter
    internal fun getCredentialReporter() = credentialReporter
    internal fun getAuthProviderReporter() = authProviderReporter
    internal fun getForcingMappingReporter() = forcingMappingReporter
    internal fun getForcingMappingAuthReporter() = forcingMappingAuthReporter
    internal fun getTransferAccountReporter() = transferAccountReporter
    internal fun getLogLevelTransferAccountReporter() = logLevelTransferAccountReporter
    /**
     * Returns the full curried logger, so the caller supplies every argument itself.
     */
    internal fun getWrongUsageReporter() = fullReportLogger
    internal fun getExceptionTransferAccountReporter() = exceptionTransferAccountReporter

    fun sendInternalReport(
        stabilityCode: String?,
        message: String?,
        gbException: GamebaseException? = null,
        extraData: JSONObject? = null
    ) = com.pridalio.android.gamebase.sendInternalReport(stabilityCode, message, gbException, extraData)

    fun initAppInfo(context: Context) = com.pridalio.android.gamebase.initAppInfo(context)
}
