/*
 * Connects Gamebase to the ToastLogger SDK as a single shared component. One of two entry points
 * configures the SDK: initializeWithCallback reads its settings through ToastLoggerConfigReader
 * and reports the outcome, while initialize takes a caller-built LoggerConfiguration. The
 * remaining calls all depend on that step. Each of them checks ToastLogger.isInitialized() and,
 * when it is false, only logs a warning and returns. Listeners are wrapped in adapters so the SDK
 * receives its own listener types.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.ToastSdk
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.logger.ToastLoggerConfiguration

import java.util.Locale

@Suppress("Unused", "MemberVisibilityCanBePrivate")
object ToastLoggerBridge : GamebaseComponent() {

    fun initializeWithCallback(context: Context, callback: (GamebaseException?) -> Unit) {
        // ToastLogger needs the SDK started; at the app's start this runs before the core's activation.
        ToastSdk.initialize(context)
        // The key comes from manifest meta-data first and then from resources; the error is that
        // of whichever read was returned.
        val (appKey, error) = ToastLoggerConfigReader.fetchAppKey(context)

        // Stops before touching ToastLogger when the read failed or produced no key, handing the
        // read's error to the caller unchanged.
        if (!Gamebase.isSuccess(error) || appKey == null) {
            callback(error)
            return
        }

        val enableCrashReporter = ToastLoggerConfigReader.fetchEnableCrashReporter(context)
        val serviceZone = ToastLoggerConfigReader.fetchServiceZone(context)

        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(appKey)
            .setEnabledCrashReporter(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        // Each path calls callback and returns: INVALID_PARAMETER for an IllegalArgumentException,
        // 6048 for an IllegalStateException, and null on success. Any other exception is not
        // caught here.
        try {
            ToastLogger.initialize(configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", GamebaseError.INVALID_PARAMETER, e))
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, e))
            return
        }

        callback(null)
    }

    /**
     * Unlike initializeWithCallback, this path neither calls ToastSdk.initialize nor catches
     * exceptions from ToastLogger.initialize, so those exceptions reach the caller.
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d("GamebaseToastLogger", String.format("initialize(%s)", loggerConfiguration.toString()))

        // Uppercasing with Locale.ROOT keeps the conversion independent of the device locale, so
        // the builder's default "real" is passed as "REAL". ServiceZone.REAL is given as the
        // default argument.
        val serviceZone = ServiceZone.toServiceZone(
            loggerConfiguration.zoneType.uppercase(Locale.ROOT),
            ServiceZone.REAL
        )

        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(loggerConfiguration.appKey)
            .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        ToastLogger.initialize(configuration)
    }

    /**
     * Builds a fresh LogEntry for each call. Before initialization, the message is dropped after a
     * warning and nothing reaches the SDK.
     */
    fun log(toastLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        if (ToastLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        val logEntry = LogEntry.newBuilder()
            .setLogLevel(toastLogLevel)
            .setLogMessage(message)
            .setUserFields(userFields)
            .build()
        ToastLogger.log(logEntry)
    }

    fun setUserField(field: String, value: Any) {
        if (ToastLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        // toString is used only for the debug line; the original value object is passed to the
        // SDK.
        Logger.d("GamebaseToastLogger", String.format("setUserField(%s, %s)", field, value.toString()))
        ToastLogger.setUserField(field, value)
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (ToastLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setLoggerListener()")
        // Each call wraps the listener in a new LoggerListenerAdapter, so SDK callbacks arrive as
        // Gamebase types.
        ToastLogger.setLoggerListener(LoggerListenerAdapter(listener))
    }

    fun setCrashListener(listener: CrashListener) {
        if (ToastLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setCrashListener()")
        // The Gamebase CrashListener is handed to the SDK through a CrashListenerAdapter
        // registered as the crash data adapter.
        ToastLogger.setCrashDataAdapter(CrashListenerAdapter(listener))
    }

    /**
     * Launching info has no effect here; logger settings come only from the initialize calls.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Nothing
    }
}
