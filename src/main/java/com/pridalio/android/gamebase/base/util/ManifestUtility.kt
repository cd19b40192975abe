/*
 * Reads typed values from the application's manifest meta-data. readMetaData looks a key up in the
 * package's meta-data bundle and returns a filled StringValue or BooleanValue. It returns
 * EmptyValue when the key or bundle is missing or the lookup throws. readString and readBoolean
 * wrap it and turn any non-matching result into the caller's default paired with a GamebaseError.
 * Warnings and stack traces are logged only when shouldLog is true.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ResourceValue.BooleanValue
import com.pridalio.android.gamebase.base.util.ResourceValue.EmptyValue
import com.pridalio.android.gamebase.base.util.ResourceValue.StringValue

object ManifestUtility {
	private val failureMessage = { res: String -> "Failed to read '$res' from meta-data." }

	private fun logFailure(key: String, shouldLog: Boolean) {
		if (shouldLog) {
			Logger.w("ManifestUtility", failureMessage(key))
		}
	}

	@JvmStatic
	fun readMetaData(context: Context, res: ResourceValue, shouldLog: Boolean = true): ResourceValue {
		val key = res.name

		return try {
			val packageName = context.packageName
			val appInfo = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

			// A null meta-data bundle makes this call throw, and the catch below turns that into
			// EmptyValue. This return leaves readMetaData directly.
			if (!appInfo.metaData.containsKey(key)) {
				logFailure(key, shouldLog)
				return EmptyValue
			}

			when (res) {
				is StringValue -> StringValue(key, appInfo.metaData.getString(key) ?: "")
				is BooleanValue -> BooleanValue(key, appInfo.metaData.getBoolean(key))
				else -> {
					// Only StringValue and BooleanValue are read; any other variant, such as
					// EmptyValue, comes back unchanged.
					logFailure(key, shouldLog)
					res
				}
			}

		} catch (e: Exception) {
			if (shouldLog) {
				e.printStackTrace()
			}
			logFailure(key, shouldLog)
			EmptyValue
		}
	}

	@JvmStatic
	fun readString(context: Context, key: String, defaultValue: String?, shouldLog: Boolean = true): Pair<String?, GamebaseException?> {
		val res = readMetaData(context, StringValue(key), shouldLog) as? StringValue

		val value = res?.value
		// A blank value counts as missing, so meta-data holding only spaces yields defaultValue
		// plus an error. EmptyValue does the same, because the cast above turns it into null.
		return if (!value.isNullOrBlank()) {
			Pair(value, null)
		} else {
			logFailure(key, shouldLog)
			Pair(defaultValue, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ManifestUtility",
				3, failureMessage(key)))
		}
	}

	@JvmStatic
	fun readBoolean(context: Context, key: String, defaultValue: Boolean, shouldLog: Boolean = true): Pair<Boolean, GamebaseException?> {
		val res = readMetaData(context, BooleanValue(key), shouldLog) as? BooleanValue

		return if (res != null) {
			Pair(res.value, null)
		} else {
			logFailure(key, shouldLog)
			Pair(defaultValue, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ManifestUtility",
				3, failureMessage(key)))
		}
	}
}
