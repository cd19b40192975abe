/*
 * HeartbeatManager runs a self-rescheduling beat on the main looper. Each login cancels any
 * pending beat and sends one at once, and every send posts the next one INTERVAL_MILLIS later, so
 * only one chain ever runs. The chain stops when the token or the socket is gone, or when the
 * server refuses the member. Every refusal reaches the observers, but at most one alert is opened,
 * tracked by alertStamp, and only the close carrying that stamp logs out.
 */
package com.pridalio.android.gamebase.observer.heartbeat

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.network.ServerRequest
import com.pridalio.android.gamebase.observer.ObserverData
import java.util.UUID

/**
 * The logged-in user's heartbeat: from each login until logout it tells the Gamebase server every
 * INTERVAL_MILLIS that the user is there. An answer that the member is invalid (6) or banned (7)
 * goes to the core's observer listeners and shows HeartbeatAlertActivity; once that alert closes,
 * the user is logged out.
 */
class HeartbeatManager internal constructor(private val context: Context, private val core: GamebaseCore) :
    AuthTokenListener {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posting and removing this one Runnable instance is what keeps the beat to a single chain.
     */
    private val beat = Runnable { send() }
    /** The stamp of the alert that is showing; null while none is. */
    private var alertStamp: String? = null

    override fun onAuthTokenUpdate(authToken: AuthToken, providerName: String?, thirdProviderName: String?) {
        // Without this removal, each new login would start a second chain and the beat would be
        // sent twice per interval.
        handler.removeCallbacks(beat)
        send()
    }

    private fun send() {
        // Logged out: the heartbeat stops.
        val token = core.auth.authToken ?: return
        // A missing socket also stops the chain until the next token update restarts it.
        val socket = core.webSocket ?: return
        val system = GamebaseSystemInfo.getInstance()
        val request = ServerRequest("presence", "heartbeat", system.serverApiVersion, system.appId, token.accessToken, 5)
        request.putParameter("userId", token.userId)
        socket.sendRequest(request) { _, response, error ->
            val code = response?.takeIf { it.hasError() }?.toGamebaseException(DOMAIN, request.apiId)?.code
            Logger.v(TAG, "heartbeat of ${token.userId}: ${code ?: error ?: "alive"}")
            // An answer for a user who has left since is not theirs to act on.
            if ((code == INVALID_MEMBER || code == BANNED_MEMBER) && token === core.auth.authToken) {
                onRefused(code)
            }
        }
        // The next beat is scheduled right after sending, not after the answer, so beats stay 120
        // s apart even when an answer is slow or never comes.
        handler.postDelayed(beat, INTERVAL_MILLIS)
    }

    private fun onRefused(code: Int) {
        // This stops the chain, and the next login restarts it through onAuthTokenUpdate.
        handler.removeCallbacks(beat)
        core.onObserverData(ObserverData("heartbeat", code))
        // A repeated refusal while the alert is up still reaches the observers above, but it opens
        // no second alert.
        if (alertStamp != null) return
        val stamp = UUID.randomUUID().toString()
        alertStamp = stamp
        val kind = if (code == BANNED_MEMBER) "banned" else "invalid"
        val language = core.language
        val activity = core.getLastCachedActivity()
        val intent = Intent(context, HeartbeatAlertActivity::class.java)
            .putExtra("alertTitle", language.getLocalizedStringValue("heartbeat_${kind}_member_title"))
            .putExtra("alertMessage", language.getLocalizedStringValue("heartbeat_${kind}_member_message"))
            .putExtra("alertButtonText", language.getLocalizedStringValue("common_ok_button"))
            .putExtra("stamp", stamp)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        (activity ?: context).startActivity(intent)
    }

    /** The alert with this stamp has closed: the user is logged out, once for each alert. */
    fun onAlertClosed(stamp: String?) {
        // A close with a stale or unknown stamp, or a second close of the same alert, is ignored,
        // so logout runs once per alert.
        if (stamp == null || stamp != alertStamp) return
        alertStamp = null
        core.auth.logout(core.getLastCachedActivity(), null)
    }

    companion object {
        private const val TAG = "HeartbeatManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.observer.heartbeat.HeartbeatManager"
        const val INTERVAL_MILLIS = 120_000L
        private const val INVALID_MEMBER = 6
        private const val BANNED_MEMBER = 7

        /** The SDK's heartbeat; null until the SDK is activated. */
        @JvmStatic
        fun getInstance(): HeartbeatManager? = GamebaseCore.getInstance().heartbeat
    }
}
