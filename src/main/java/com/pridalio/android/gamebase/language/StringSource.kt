/*
 * The Context is passed on every call instead of being held by the source, so one source can serve
 * any context.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

/** Reads the text that a target (URL, resource file name or raw JSON) names; null when it cannot. */
interface StringSource {
    fun loadString(context: Context, target: String): String?
}
