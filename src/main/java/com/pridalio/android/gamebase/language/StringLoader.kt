package com.pridalio.android.gamebase.language

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * @brief Class responsible for all loading of localized strings.
 * 
 * Provides methods to load strings from different sources, with or without
 * a timeout.
 */
sealed class StringLoader : StringSource {

    /**
     * Loads the resource file with timeout (blocking)
     * 
     * @param context Android context for resource access
     * @param target URL, resource name or raw string to load from
     * @return JSON string of the loaded resource, or null if failed
     */
    fun loadWithTimeout(context: Context, target: String): String? {
        // Each call gets its own single-thread executor. It is shut down in finally so its thread
        // can end once the task finishes.
        val executor = Executors.newSingleThreadExecutor()
        val future: Future<String?> = executor.submit(Callable {
            loadString(context, target)
        })
        return try {
            // Waits at most 3000 ms. A timeout, an interruption or an exception thrown by
            // loadString all give null.
            future.get(3000, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // Interrupts the load if it is still running. Its result is discarded either way.
            future.cancel(true)
            null
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Loads the localized strings on the calling thread (returns result object)
     * 
     * @param context Android context for resource access
     * @param target URL, resource name or raw string to load from
     * @return LocalizedStringsResult containing the loaded data
     */
    fun loadLocalizedStrings(context: Context, target: String): LocalizedStringsResult {
        // Runs on the caller's thread with no time limit. A null load becomes a FAIL result with
        // an empty container and no error.
        val raw = loadString(context, target)
        return if (raw != null) {
            LocalizedStringsResult.successFromRaw(raw)
        } else {
            LocalizedStringsResult.failureFromRaw(null)
        }
    }

    /**
     * Loads the localized strings with timeout (blocking, returns result object)
     * 
     * @param context Android context for resource access
     * @param target URL, resource name or raw string to load from
     * @return LocalizedStringsResult containing the loaded data
     */
    fun loadLocalizedStringsWithTimeout(context: Context, target: String): LocalizedStringsResult {
        val executor = Executors.newSingleThreadExecutor()
        val future: Future<LocalizedStringsResult> = executor.submit(Callable {
            loadLocalizedStrings(context, target)
        })

        return try {
            // Same 3000 ms limit. Every failure becomes a FAIL result with an empty container that
            // carries the caught exception.
            future.get(3000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null,  e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null,  e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null,  e)
        } finally {
            executor.shutdown()
        }
    }
}
