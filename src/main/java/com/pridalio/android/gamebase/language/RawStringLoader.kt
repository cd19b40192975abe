package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * @brief StringLoader implementation that loads localized strings directly from raw JSON string.
 * 
 * No actual loading is performed - the target string is returned as-is.
 */
object RawStringLoader : StringLoader() {

    /**
     * Returns the target unchanged and never null, so the target must itself be the JSON text.
     */
    override fun loadString(context: Context, target: String): String {
        return target
    }
}
