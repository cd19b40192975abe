/*
 * Adapts the Gamebase push interface to the ToastPush SDK. initialize must run first: it stores a
 * configuration builder for the chosen service zone and runs a validator loaded by reflection.
 * Every later call builds a configuration from that shared builder, calls ToastPush.initialize
 * with the constructor's push type, and only then makes the SDK request. Results reach the
 * caller's callback, and failed SDK results are converted by toGamebaseException. registerToken
 * also stores notification options and applies them as SDK defaults, which getNotificationOptions
 * reads back.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.InternalReportHelper
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.util.StringUtility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ZoneTypeUtil
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.GamebaseToastPushableAdapterBase
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.push.toGamebaseNotificationOptions
import com.pridalio.android.gamebase.push.toGamebasePushTokenInfo
import com.pridalio.android.gamebase.push.toToastNotificationOptions
import com.pridalio.android.push.PushResult
import com.pridalio.android.push.QueryTokenInfoCallback
import com.pridalio.android.push.RegisterTokenCallback
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.ToastPushConfiguration
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.UnregisterTokenCallback
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

/**
 * One mutable builder is shared by all calls. The push type given to the constructor, not the one
 * in the init settings, is what later reaches ToastPush.initialize.
 */
@Keep
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {

    /**
     * Null until initialize runs; while it is null, every token or query call fails with the
     * "configuration is null" error.
     */
    private var toastConfigBuilder: ToastPushConfiguration.Builder? = null

    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings) {
        Logger.d("PushAdapter", "initialize(${gamebasePushInitSettings.appKey})")

        // Alpha and beta zone types map to their own service zones; any other value, including an
        // unrecognised one, uses REAL.
        val urlZone = when {
            ZoneTypeUtil.isAlpha(gamebasePushInitSettings.zoneType) -> ServiceZone.ALPHA
            ZoneTypeUtil.isBeta(gamebasePushInitSettings.zoneType) -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }

        toastConfigBuilder = ToastPushConfiguration
                .newBuilder(activity, gamebasePushInitSettings.appKey)
                .setServiceZone(urlZone)

        // The class name is the lowercased push type as a subpackage, followed by "Push" and the
        // capitalized type, which is the pattern PushFcm's package and name follow. A missing
        // class or any reflection failure is ignored.
        try {
            val className = (gamebasePushInitSettings.pushType!!.lowercase() + ".Push"
                    + StringUtility.capitalize(gamebasePushInitSettings.pushType!!.lowercase()))
            val adapterClass = Class.forName("com.pridalio.android.gamebase.push.$className")
            val validator = adapterClass.getConstructor().newInstance() as GamebaseToastPushableAdapterBase
            val error = validator.validate(activity.applicationContext)

            // A validation error is only sent as an internal report, and initialization still
            // completes.
            if (error != null) {
                InternalReportHelper.sendInternalReport("PushAdapter.initialize", error.message, error)
            }
        } catch (ignore: Exception) {
        }

    }

    /**
     * Called before every SDK request, so each call re-initializes the SDK with a freshly built
     * configuration. Returns null on success; otherwise returns a 5999 error, checking the push
     * type before the configuration.
     */
    private fun initializeToastPush(pushType: String?, configuration: ToastPushConfiguration?): GamebaseException? {
        Logger.v("PushAdapter", "ToastPush.initialize($pushType, $configuration)")

        if (pushType != null) {

            configuration?.let {
                ToastPush.initialize(pushType, it)
            } ?: return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5999,
                    "configuration is null")
        } else {
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5999, "pushType is null")
        }

        return null
    }

    /**
     * Wraps an SDK result in a 5101 error. The inner exception carries the SDK code and a message
     * such as "TOKEN_NOT_REGISTERED(105) : <sdk message>"; an unlisted code such as 7 leaves the
     * name empty and gives "(7) : <sdk message>".
     */
    private fun toGamebaseException(result: PushResult): GamebaseException {
        val resultCode = result.code

        var errorMessage: String? = when (resultCode) {
            0 -> "OK"
            101 -> "PROVIDER_SDK_ERROR"
            104 -> "API_SERVER_ERROR"
            100 -> "NOT_INITIALIZE"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            105 -> "TOKEN_NOT_REGISTERED"
            102 -> "USER_ID_NOT_REGISTERED"
            else -> ""
        }

        errorMessage = errorMessage + "($resultCode) : " + result.message

        val cause = result.cause

        // A cause supplied by the SDK is kept inside the inner exception. If newError returns null
        // for that form, the method falls back to the form without a cause.
        if (cause != null) {
            val exception = GamebaseException("TOAST Push SDK", resultCode, errorMessage, cause)
            val gamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, exception)
            if (gamebaseException != null) {
                return gamebaseException
            }
        }

        return GamebaseError.newError("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                GamebaseException("TOAST Push SDK", resultCode, errorMessage))
    }

    override fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, options: GamebaseNotificationOptions?,
                               callback: (GamebaseException?) -> Unit) {
        Logger.d("PushAdapter", "registerToken($pushConfiguration)")

        // The language is set on the shared builder, so it stays in effect for every later build
        // made by the other calls.
        val displayLanguageCode = pushConfiguration.displayLanguageCode
        if (displayLanguageCode != null) {
            toastConfigBuilder?.setLanguage(displayLanguageCode)
        }

        // An initialization error goes to the callback before any SDK request is made.
        val initializeException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initializeException != null) {
            Logger.w("PushAdapter", "registerToken failed : $initializeException")
            callback(initializeException)
            return
        }

        // The options are stored encrypted in their string form and set as the SDK's default
        // notification options before the token request, so they stay applied even if registration
        // then fails.
        options?.let {
            PreferencesUtil.putEncryptedString("gamebase.push.notification.options", it.toString())
            val toastOptions = it.toToastNotificationOptions(activity.applicationContext)
            ToastNotification.setDefaultOptions(activity.applicationContext, toastOptions)
        }

        val pushEnabled = pushConfiguration.pushEnabled
        val adAgreement = pushConfiguration.adAgreement
        val adAgreementNight = pushConfiguration.adAgreementNight
        Logger.v("PushAdapter", "ToastPush.registerToken($pushEnabled, $adAgreement, $adAgreementNight)")

        // The agreement carries the three consents from the configuration: notifications,
        // advertisements and night-time advertisements.
        val toastPushAgreement = ToastPushAgreement.newBuilder(pushEnabled)
                .setAllowAdvertisements(adAgreement)
                .setAllowNightAdvertisements(adAgreementNight)
                .build()

        // Only this SDK call is wrapped, so a synchronous exception reaches the callback as a 5101
        // "Unexpected Exception" error instead of propagating.
        try {
            ToastPush.registerToken(activity, toastPushAgreement, object : RegisterTokenCallback {

                // On success the callback receives null; the token info is only logged.
                override fun onRegister(pushResult: PushResult, tokenInfo: TokenInfo?) {
                    if (pushResult.isSuccess) {
                        Logger.d("PushAdapter", "registerToken.onRegister() is succeeded : $tokenInfo")
                        callback(null)
                    } else {
                        val gamebaseException = toGamebaseException(pushResult)
                        Logger.w("PushAdapter", "registerToken.onRegister() is failed : $gamebaseException")
                        callback(gamebaseException)
                    }
                }
            })
        } catch (e: Exception) {
            val gamebaseException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                    "Unexpected Exception", e)
            Logger.w("PushAdapter", "registerToken.onRegister() is failed : $gamebaseException")
            callback(gamebaseException)
        }

    }

    /**
     * Unlike in registerToken, the SDK call here is not wrapped, so a synchronous exception
     * propagates to the caller.
     */
    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d("PushAdapter", "unregisterToken()")

        val initializeException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initializeException != null) {
            Logger.w("PushAdapter", "unregisterToken failed : $initializeException")
            callback(null, initializeException)
            return
        }
        Logger.v("PushAdapter", "ToastPush.unregisterToken()")

        ToastPush.unregisterToken(activity, object : UnregisterTokenCallback {

            // On success the token is passed back exactly as the SDK reports it, which may be
            // null; on failure the token is null and the converted error is passed.
            override fun onUnregister(pushResult: PushResult, token: String?) {
                if (pushResult.isSuccess) {
                    Logger.d("PushAdapter", "unregisterToken.onUnregister() is succeeded : $token")
                    callback(token, null)
                } else {
                    val gamebaseException = toGamebaseException(pushResult)
                    Logger.w("PushAdapter", "unregisterToken.onUnregister() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        })
    }

    /**
     * Reads the stored agreement and language back from the SDK and returns them as a
     * PushConfiguration.
     */
    override fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit) {
        Logger.d("PushAdapter", "queryPush()")

        val initializeException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initializeException != null) {
            Logger.w("PushAdapter", "queryPush failed : $initializeException")
            callback(null, initializeException)
            return
        }
        Logger.v("PushAdapter", "ToastPush.queryTokenInfo()")

        ToastPush.queryTokenInfo(activity, object : QueryTokenInfoCallback {

            // A success that carries no token info is still reported as a 5101 error, so a
            // non-null configuration always comes with a null error.
            override fun onQuery(pushResult: PushResult, tokenInfo: TokenInfo?) {
                if (pushResult.isSuccess && tokenInfo != null) {
                    Logger.d("PushAdapter", "queryTokenInfo.onQuery() is succeeded : $tokenInfo")

                    // The argument order follows the agreement: notifications, advertisements,
                    // night advertisements, then the token's language.
                    val pushConfiguration = PushConfiguration(
                            tokenInfo.agreement.allowNotifications(),
                            tokenInfo.agreement.allowAdvertisements(),
                            tokenInfo.agreement.allowNightAdvertisements(),
                            tokenInfo.language
                    )

                    callback(pushConfiguration, null)
                } else {
                    if (pushResult.isSuccess) {
                        val gamebaseException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                                "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                        Logger.w("PushAdapter", "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                        callback(null, gamebaseException)
                    } else {
                        val gamebaseException = toGamebaseException(pushResult)
                        Logger.w("PushAdapter", "queryTokenInfo.onQuery() is failed : $gamebaseException")
                        callback(null, gamebaseException)
                    }

                }
            }
        })
    }

    override fun queryTokenInfo(activity: Activity, callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit) {
        Logger.d("PushAdapter", "queryTokenInfo()")

        val initializeException = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (initializeException != null) {
            Logger.w("PushAdapter", "queryTokenInfo failed : $initializeException")
            callback(null, initializeException)
            return
        }

        Logger.v("PushAdapter", "ToastPush.queryTokenInfo()")
        // Makes the same SDK query as queryPush, but converts the whole token info to the Gamebase
        // form instead of only its agreement and language.
        ToastPush.queryTokenInfo(activity, object : QueryTokenInfoCallback {

            override fun onQuery(pushResult: PushResult, tokenInfo: TokenInfo?) {
                if (pushResult.isSuccess && tokenInfo != null) {
                    Logger.d("PushAdapter", "queryTokenInfo.onQuery() is succeeded : $tokenInfo")

                    callback(tokenInfo.toGamebasePushTokenInfo(), null)
                } else {
                    if (pushResult.isSuccess) {
                        val gamebaseException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                                "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                        Logger.w("PushAdapter", "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                        callback(null, gamebaseException)
                    } else {
                        val gamebaseException = toGamebaseException(pushResult)
                        Logger.w("PushAdapter", "queryTokenInfo.onQuery() is failed : $gamebaseException")
                        callback(null, gamebaseException)
                    }
                }
            }
        })
    }

    /**
     * Uses the SDK's default options when none have been set, for example before registerToken has
     * stored any. The result is rebuilt through its builder, then converted with the given
     * context.
     */
    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions? {
        val currentOptions = ToastNotification.getDefaultOptions(context) ?: ToastNotificationOptions.newDefaultOptions()
        return currentOptions.buildUpon().build().toGamebaseNotificationOptions(context)
    }

}
