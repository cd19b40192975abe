/*
 * Reads string and boolean values from the app's resources by name. readResource resolves the name
 * to an id using the variant's type, then fetches the value. A zero id or a NotFoundException
 * yields EmptyValue. readString and readBoolean wrap it and fall back to the caller's default with
 * a GamebaseError whenever no matching value comes back.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ResourceHelper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ResourceValue.BooleanValue
import com.pridalio.android.gamebase.base.util.ResourceValue.EmptyValue
import com.pridalio.android.gamebase.base.util.ResourceValue.StringValue

object ResourceUtility {
	private val resourceIdFinder = { context: Context, key: String, type: String ->
		ResourceHelper.getIdentifier(context, key, type)
	}

	private val stringResourceGetter = { context: Context, res: Int ->
		context.resources.getString(res)
	}

	private val booleanResourceGetter = { context: Context, res: Int ->
		context.resources.getBoolean(res)
	}

	private val failureMessage = { res: String ->
		"Failed to read '$res' from resource."
	}

	private fun logFailure(key: String, shouldLog: Boolean) {
		if (shouldLog) {
			Logger.w("ResourceUtility", failureMessage(key))
		}
	}

	@JvmStatic
	fun readResource(context: Context, res: ResourceValue, shouldLog: Boolean = true): ResourceValue {
		val key = res.name

		// res.type supplies the resource type, so StringValue searches string resources and
		// BooleanValue searches bool resources. An id of 0 is taken as absent.
		val id = resourceIdFinder(context, key, res.type)
		if (id == 0) {
			logFailure(key, shouldLog)
			return EmptyValue
		}

		return try {
			when (res) {
				is StringValue -> StringValue(key, stringResourceGetter(context, id))
				is BooleanValue -> BooleanValue(key, booleanResourceGetter(context, id))
				else -> {
					logFailure(key, shouldLog)
					res
				}
			}
		} catch (e: Resources.NotFoundException) {
			// Only Resources.NotFoundException is caught here; other exceptions from the getters
			// propagate to the caller.
			if (shouldLog) {
				e.printStackTrace()
			}
			logFailure(key, shouldLog)
			EmptyValue
		}
	}

	@JvmStatic
	fun readString(context: Context, key: String, defaultValue: String?, shouldLog: Boolean = true): Pair<String?, GamebaseException?> {
		val res = readResource(context, StringValue(key), shouldLog) as? StringValue

		val value = res?.value
		// For a string resource named 'title' whose text is empty, value is blank, so the caller
		// gets defaultValue and an error rather than the empty text.
		return if (!value.isNullOrBlank()) {
			Pair(value, null)
		} else {
			logFailure(key, shouldLog)
			Pair(defaultValue, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ResourceUtility",
				3, failureMessage(key)))
		}
	}

	@JvmStatic
	fun readBoolean(context: Context, key: String, defaultValue: Boolean, shouldLog: Boolean = true): Pair<Boolean, GamebaseException?> {
		val res = readResource(context, BooleanValue(key), shouldLog) as? BooleanValue

		// A found bool resource returns its value, false included; only EmptyValue, which fails
		// the cast, falls back to defaultValue.
		return if (res != null) {
			Pair(res.value, null)
		} else {
			logFailure(key, shouldLog)
			Pair(defaultValue, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.util.ResourceUtility",
				3, failureMessage(key)))
		}
	}
}
