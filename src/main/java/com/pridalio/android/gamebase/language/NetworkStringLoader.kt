/*
 * Fetches localized-string JSON with a blocking OkHttp call, using one client per loader instance,
 * and returns the body text or null.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * @brief StringLoader implementation that loads localized strings from network.
 * 
 * Uses OkHttp to fetch JSON resources from remote URLs.
 */
class NetworkStringLoader : StringLoader() {
    private val httpClient = OkHttpClient.Builder().build()

    override fun loadString(context: Context, target: String): String? {
        return try {
            val request = Request.Builder().url(target).build()
            val response = httpClient.newCall(request).execute()
            // A non-2xx status is closed and yields null; a thrown error such as a malformed URL
            // or an I/O failure is caught below with the same result.
            if (!response.isSuccessful) {
                Logger.e(TAG, "Could not load resource file via network.")
                response.close()
                null
            } else {
                response.body?.string()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file via network.")
            null
        }
    }

    companion object {
        private const val TAG = "GamebaseStringLoader"
    }
}
