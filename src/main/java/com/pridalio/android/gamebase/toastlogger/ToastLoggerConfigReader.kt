/*
 * Reads the Toast logger settings used by ToastLoggerBridge.initializeWithCallback. Each setting
 * is looked up in the app's manifest meta-data under a fixed key, and the same key is then tried
 * in Android resources when the manifest read fails. The public fetch methods only delegate to
 * private readers. Crash reporting defaults to true, and the service zone falls back to REAL
 * whenever it is missing or cannot be converted.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ManifestUtility
import com.pridalio.android.gamebase.base.util.ResourceUtility
import com.pridalio.android.gamebase.base.util.ResourceValue.StringValue

@Suppress("Unused")
object ToastLoggerConfigReader {

    fun fetchAppKey(context: Context): Pair<String?, GamebaseException?> = kotlin.run {
        readAppKey(context)
    }

    fun fetchEnableCrashReporter(context: Context): Boolean = kotlin.run {
        readEnableCrashReporter(context)
    }

    fun fetchServiceZone(context: Context): ServiceZone = kotlin.run {
        readServiceZone(context)
    }

    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        // The manifest pair is returned only when its error counts as success; otherwise the
        // resource pair is returned as is. A key missing from both places therefore surfaces the
        // resource read's error, with the null default as the value.
        ManifestUtility.readString(context, "gamebase_toast_logger_app_key", null, false).run {
            if (Gamebase.isSuccess(second)) {
                return this
            }
        }

        ResourceUtility.readString(context, "gamebase_toast_logger_app_key", null, false).run {
            return this
        }
    }

    private fun readEnableCrashReporter(context: Context): Boolean {
        // Both reads pass true as the default. The resource read's value is returned even when
        // that read also reports an error.
        ManifestUtility.readBoolean(context, "gamebase_toast_logger_enable_crash_reporter", true, false).run {
            if (Gamebase.isSuccess(second)) {
                return first
            }
        }

        ResourceUtility.readBoolean(context, "gamebase_toast_logger_enable_crash_reporter", true, false).run {
            return first
        }
    }

    private fun readServiceZone(context: Context): ServiceZone {
        var resource = ManifestUtility.readMetaData(
            context,
            StringValue("gamebase_toast_logger_service_zone"),
            false
        )

        // Any manifest result that is not a StringValue, such as an absent entry, sends the lookup
        // on to resources.
        resource = when (resource) {
            is StringValue -> resource
            else -> ResourceUtility.readResource(
                context,
                StringValue("gamebase_toast_logger_service_zone"),
                false
            )
        }

        return when (resource) {
            is StringValue -> {
                // A string that toServiceZone rejects is logged at verbose level and replaced by
                // REAL, so a bad zone never stops initialization.
                try {
                    ServiceZone.toServiceZone(resource.value, ServiceZone.REAL)
                } catch (e: Exception) {
                    Logger.v("GamebaseToastLogger", "Fail to convert " + resource.value + " to ServiceZone : " + e.message)
                    ServiceZone.REAL
                }
            }
            else -> {
                // Reached when neither the manifest nor resources yielded a string.
                Logger.v("GamebaseToastLogger", "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default.")
                ServiceZone.REAL
            }
        }
    }
}
