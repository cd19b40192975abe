package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger

/**
 * @brief StringLoader implementation that loads localized strings from local resource files.
 * 
 * Loads JSON string files from the raw resource directory.
 */
class ResourceStringLoader : StringLoader() {

    override fun loadString(context: Context, target: String): String? {
        var fileName = target
        // Everything from the first dot on is dropped because raw resource names have no
        // extension. For example, "strings.json" becomes "strings".
        if (fileName.indexOf(".") >= 0) {
            fileName = fileName.substring(0, fileName.indexOf("."))
        }

        return try {
            // getIdentifier returns 0 for an unknown name. openRawResource then throws, and the
            // catch below turns that into null.
            context.resources.openRawResource(
                context.resources.getIdentifier(fileName,"raw", context.packageName)
            ).use { (it.reader().readText()) }
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }


    companion object {
        private const val TAG = "GamebaseStringLoader"
    }
}
