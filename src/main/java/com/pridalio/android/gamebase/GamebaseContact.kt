/*
 * Builds the customer service URL and opens it in a web view. onLaunchingInfoUpdate stores the CS
 * type and base URL, and setWebSocket supplies the socket used to issue tickets. requestContactURL
 * checks that these are present, checks access, optionally adds a short-term ticket, and returns
 * the final URL through a callback. openContact claims an atomic flag so only one contact view
 * runs at a time. It then waits for that URL and shows it, releasing the flag when the URL request
 * fails or the view closes.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.ticket.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.CoroutineHelper
import com.pridalio.android.gamebase.callback.invokeCallback
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.cancel
import org.json.JSONObject

internal class GamebaseContact : GamebaseComponent() {

    private companion object {
        private const val LOG_TAG = "GamebaseContact"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseContact"
    }

    /**
     * Stays null until setWebSocket is called; until then every URL request fails with
     * NOT_INITIALIZED.
     */
    private var webSocket: GamebaseWebSocket? = null
    /**
     * Both this and csUrl are null until the first launching info update, so requests before it
     * fail with 6911.
     */
    private var csType: String? = null
    private var csUrl: String? = null
    /**
     * Becomes true when openContact claims it and returns to false only on a URL failure or when
     * the web view closes; any openContact call in between gets 6913.
     */
    val contactViewShown: AtomicBoolean = AtomicBoolean(false)

    fun setWebSocket(webSocket: GamebaseWebSocket) {
        this.webSocket = webSocket
    }

    fun requestContactURL(configuration: ContactConfiguration,
                          callback: GamebaseDataCallback<String>) {
        Logger.d(LOG_TAG, "requestContactURL(${configuration.userName})")

        // The additional URL is appended to the configured CS URL.
        val csURL = configuration.additionalURL?.let { csUrl?.plus(it) } ?: csUrl
        // For example, csUrl "A" with additionalURL "B" gives "AB". If csUrl is null, the result
        // stays null even when additionalURL is set, and the empty-URL check then reports 6911.
        requestContactURLInternal(webSocket, csType, csURL, configuration, callback)
    }

    /**
     * The checks run in this order: socket, URL, then access. Each failure calls the callback
     * directly and returns. Only a request that passes all three starts a coroutine. Every path
     * calls back exactly once, which openContact relies on, because resuming its continuation
     * twice would throw.
     */
    private fun requestContactURLInternal(
            webSocket: GamebaseWebSocket?,
            csType: String?,
            csURL: String?,
            configuration: ContactConfiguration,
            callback: GamebaseDataCallback<String>) {
        if (webSocket == null) {
            val errorMessage = "WebSocket is null"
            Logger.w(LOG_TAG, "CS URL error : $errorMessage")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GamebaseError.NOT_INITIALIZED, errorMessage))
            return
        }

        val urlToOpen = csURL
        if (urlToOpen.isNullOrEmpty()) {
            val errorMessage = "LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console."
            Logger.w(LOG_TAG, "CS URL error : $errorMessage")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 6911, errorMessage))
            return
        }

        val uid = Gamebase.getUserID()
        // The first value says whether a ticket must be added. A non-success second value stops
        // the request before any coroutine starts.
        val (checkTicket, csCheckError) = resolveCsAccess(csType, uid, Gamebase.getAccessToken())
        if (!Gamebase.isSuccess(csCheckError)) {
            Logger.w(LOG_TAG, "CS URL error : $csCheckError")
            callback.onCallback(null, csCheckError)
            return
        }

        CoroutineHelper.launchNamed("GamebaseContact.requestContactURL") {
            val systemInfo = GamebaseSystemInfo.getInstance()
            val parameters = buildContactParams(csType, systemInfo, configuration)

            if (checkTicket) {
                // On failure, the ticket error is wrapped as 6912, and cancel stops the coroutine
                // so no URL callback follows.
                val (ticket, ticketError) = suspendIssueShortTermTicket(webSocket, uid!!, "openContact", 10)
                if (!Gamebase.isSuccess(ticketError)) {
                    Logger.d(LOG_TAG, "CS URL error : $ticketError")
                    invokeCallback(callback, null, GamebaseError.newError(
                            DOMAIN, 6912, ticketError))
                    // Stop the current coroutine when there is a specific error.
                    cancel()
                    return@launchNamed
                }
                // The ticket, purpose and userId are added only when a ticket was required.
                // userName, URL-encoded, is added on both paths.
                parameters["ticket"] = ticket!!
                parameters["purpose"] = "openContact"
                parameters["userId"] = uid
            }

            configuration.userName?.let { parameters["userName"] = urlEncode(it) }

            val requestURL = appendQuery(urlToOpen, joinQueryParams(parameters))
            // Removing "ticket" from the map only for this log line keeps the ticket value out of
            // the log, while requestURL still carries it.
            Logger.d(LOG_TAG, "CS URL : ${appendQuery(urlToOpen, joinQueryParams(parameters - "ticket"))}")

            // Internal Report
            if (requestURL.length > 7446) {
                // The report only records the oversized URL. The URL is still returned to the
                // caller below.
                InternalReportHelper.sendInternalReport(
                    "$LOG_TAG.requestContactURLInternal",
                    "Request URL is too long.",
                    null,
                    JSONObject().put("URL", requestURL).put("length", requestURL.length)
                )
            }

            invokeCallback(callback, requestURL, null)
        }
    }

    /**
     * This runs in a coroutine: claim the flag, suspend until the URL callback, then show the web
     * view. The caller learns the outcome only through onCloseCallback, called once with an error
     * or when the view closes.
     */
    fun openContact(activity: Activity, configuration: ContactConfiguration, onCloseCallback: GamebaseCallback) {
        CoroutineHelper.launchNamed("GamebaseContact.openContact") {
            // The flag is set here, so the check also covers the wait for the URL.
            if (contactViewShown.getAndSet(true)) {
                val errorMessage = "Gamebase Contact WebView is already shown. Try to make and show it again. It can be multiple web views shown."
                Logger.w(LOG_TAG, "Close contact view : $errorMessage")
                // The flag is left true here because another call still owns the open view.
                invokeCallback(onCloseCallback,
                        GamebaseError.newErrorWithAppendMessage(
                                DOMAIN,
                                6913,
                                errorMessage))
                // Stop the current coroutine when there is a specific error.
                cancel()
                return@launchNamed
            }

            // Suspends until requestContactURL calls back. Each of its paths calls back once,
            // which resumes the continuation once.
            val (requestURL, error) = suspendCoroutine<Pair<String?, GamebaseException?>> {
                requestContactURL(configuration, object : GamebaseDataCallback<String> {
                    override fun onCallback(data: String?, e: GamebaseException?) {
                        it.resume(data to e)
                    }
                })
            }

            if (!Gamebase.isSuccess(error)) {
                // Releasing the flag lets a later openContact call try again after a failed URL
                // request.
                contactViewShown.set(false)
                Logger.w(LOG_TAG, "Close contact view : $error")
                invokeCallback(onCloseCallback, error)
                // Stop the current coroutine when there is a specific error.
                cancel()
                return@launchNamed
            }

            // Show the view when all preparation is complete and close callback can be called.
            contactViewShown.set(true)
            val webViewConfiguration = GamebaseWebViewConfiguration.Builder().build()
            // The close callback releases the flag before forwarding the result, so another view
            // can be opened once this one is gone.
            WebViewLauncher.show(activity, requestURL!!, webViewConfiguration, object : GamebaseCallback {
                override fun onCallback(e: GamebaseException?) {
                    contactViewShown.set(false)
                    Logger.w(LOG_TAG, "Close contact view${if (e == null) " : succeeded" else " : $e"}")
                    invokeCallback(onCloseCallback, e)
                }
            }, null, null)
        }
    }

    /**
     * Each update overwrites both values. A request already running keeps the URL it read before
     * the update.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }

}
