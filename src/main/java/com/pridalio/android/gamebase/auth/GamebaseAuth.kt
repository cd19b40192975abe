/*
 * Only this class writes the login state. launchingInfo arrives through onLaunchingInfoUpdate and
 * must come before login. signingIn routes activity results. authToken and loggedIn are set
 * together on a gateway success and cleared together by leave. Every gateway call goes through
 * send over the core's web socket, and every refusal or answer reaches the caller through
 * invokeCallback. Logout and withdraw share leave and differ only in the provider step, the apiId
 * and the report.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.ToastCore
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.google.AuthGoogle
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.MemberRequest
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.auth.AuthProviderInfo
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.callback.invokeCallback
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.network.ServerRequest
import com.pridalio.android.gamebase.network.ServerResponse
import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * The login of the game's user: a provider's sign-in (its client id from the launching), then the
 * Gamebase login with what it gave. Keeps the answered token and tells the core's auth token
 * listeners. Logout and withdraw run the provider's and then the gateway's; the transfer account
 * renewal is the gateway's alone. Each outcome goes to the internal report. A transferKickout
 * push (the account went to another device) logs the user out.
 */
class GamebaseAuth(private val core: GamebaseCore) : GamebaseComponent(), ServerPushListener {

    /**
     * This is null until the first onLaunchingInfoUpdate, and while it is null, login refuses with
     * NOT_INITIALIZED and reaches no provider.
     */
    private var launchingInfo: LaunchingInfo? = null
    /** The provider whose sign-in screen may answer, and the one the user is logged in with. */
    private var signingIn: AuthProvider? = null
    /**
     * This is set only together with authToken on a gateway success and cleared only together with
     * it, so leave needs both to be present.
     */
    private var loggedIn: AuthProvider? = null

    /**
     * Each successful login replaces it, and a refused login leaves the previous user's token in
     * place.
     */
    var authToken: AuthToken? = null
        private set
    /**
     * Neither logout nor withdraw clears it, so it still names the last provider after the user
     * leaves.
     */
    var lastLoggedInProvider: String? = null
        private set

    val userId: String? get() = authToken?.userId
    val accessToken: String? get() = authToken?.accessToken

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.launchingInfo = launchingInfo
    }

    /**
     * Refusals come in this order: no launching info, then an unknown provider name, then the
     * provider's own initialization error. Only the last of these goes through loginEnded and the
     * internal report.
     */
    fun login(activity: Activity, providerName: String, callback: GamebaseDataCallback<AuthToken>?) {
        val launching = launchingInfo
        if (launching == null) {
            invokeCallback(callback, null, error(GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized."))
            return
        }
        val provider = newProvider(providerName)
        if (provider == null) {
            invokeCallback(callback, null, error(GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, "$providerName is not supported."))
            return
        }
        val settings = launching.idP?.get(providerName)
        val info = AuthProviderInfo(providerName, settings?.clientId, settings?.clientSecret, settings?.extraParams)
        provider.initialize(activity.applicationContext, info)
        // This is checked right after initialize, so a provider that failed to set up ends the
        // login here, before its login is called.
        provider.initError?.let {
            loginEnded(providerName, null, it, callback)
            return
        }
        // It is stored before the sign-in starts so that onActivityResult reaches this provider,
        // and it stays set until the next login replaces it.
        signingIn = provider
        // Each outcome ends the login once. A success moves on to the gateway login, a cancel
        // becomes AUTH_USER_CANCELED (3001), and a failure passes the provider's exception
        // through.
        provider.login(activity, info, object : AuthProvider.LoginCallback {
            override fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile) =
                gatewayLogin(provider, info, credential, callback)

            override fun onCancel() = loginEnded(providerName, null,
                error(GamebaseError.AUTH_USER_CANCELED, "$providerName login was cancelled."), callback)

            override fun onFail(exception: GamebaseException) = loginEnded(providerName, null, exception, callback)
        })
    }

    private fun gatewayLogin(provider: AuthProvider, info: AuthProviderInfo, credential: AuthProviderCredential,
                             callback: GamebaseDataCallback<AuthToken>?) {
        val system = GamebaseSystemInfo.getInstance()
        send(IdPLoginRequest(info, credential, system.serverApiVersion, system.appId)) { response, error ->
            val token = if (error == null) ValueObject.fromJson(response.toString(), AuthToken::class.java) else null
            Logger.d(TAG, "login(${info.providerName}): ${token?.userId ?: error}")
            if (token != null) {
                authToken = token
                // The push SDK registers tokens under this user, and the store client buys for them.
                ToastCore.getInstance().setUserId(token.userId)
                lastLoggedInProvider = info.providerName
                loggedIn = provider
                // Listeners are told after the fields are set, so a listener reading userId or
                // accessToken sees the new user. No third provider name is passed.
                core.onAuthTokenUpdate(token, info.providerName, null)
            }
            // This is reached on both outcomes, so the internal report and the caller each get the
            // token or the error once.
            loginEnded(info.providerName, token, error, callback)
        }
    }

    private fun loginEnded(providerName: String, token: AuthToken?, error: GamebaseException?,
                           callback: GamebaseDataCallback<AuthToken>?) {
        core.internalReport?.reportLoginIdp(providerName, null, error)
        invokeCallback(callback, token, error)
    }

    fun logout(activity: Activity?, callback: GamebaseCallback?) =
        leave("logout", callback, { core.internalReport?.reportLogout(it) }) { provider, done ->
            provider.logout(activity) { done() }
        }

    override fun onServerPushData(serverPushData: ServerPushData) {
        // Any other push type is ignored. This logout has no callback, so its outcome reaches only
        // the internal report.
        if (serverPushData.type == "transferKickout") logout(core.getLastCachedActivity(), null)
    }

    /** The user is gone on the server too: the same provider account logs in as a new user. */
    fun withdraw(activity: Activity, callback: GamebaseCallback?) =
        leave("withdraw", callback, { core.internalReport?.reportWithdraw(it) }) { provider, done ->
            provider.withdraw(activity) { done() }
        }

    /**
     * The token and provider are read once here, so the gateway request uses this user's session
     * even if a login changes the fields meanwhile.
     */
    private fun leave(apiId: String, callback: GamebaseCallback?, report: (GamebaseException?) -> Unit,
                      providerStep: (AuthProvider, () -> Unit) -> Unit) {
        val token = authToken
        val provider = loggedIn
        if (token == null || provider == null) {
            invokeCallback(callback, error(GamebaseError.NOT_LOGGED_IN, "No user is logged in."))
            return
        }
        // The lambda passed here is the done step, and the gateway request is sent only when the
        // provider invokes it.
        providerStep(provider) {
            val system = GamebaseSystemInfo.getInstance()
            send(MemberRequest(apiId, token.userId, token.accessToken, system.serverApiVersion, system.appId)) { _, error ->
                // A logout whose session the server no longer knows (401) ends the local one too.
                if (error == null || apiId == "logout" && error.code == 401) {
                    authToken = null
                    ToastCore.getInstance().setUserId(null)
                    loggedIn = null
                }
                // The report and the callback get the same error, even for a 401 logout whose
                // local state was just cleared.
                report(error)
                invokeCallback(callback, error)
            }
        }
    }

    /**
     * This needs only authToken, not loggedIn, and it changes no login state.
     */
    fun renewTransferAccount(configuration: TransferAccountRenewConfiguration,
                             callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val token = authToken
        if (token == null) {
            invokeCallback(callback, null, error(GamebaseError.NOT_LOGGED_IN, "No user is logged in."))
            return
        }
        val system = GamebaseSystemInfo.getInstance()
        val request = RenewTransferAccountRequest(token.userId, token.accessToken, configuration.renewalModeType,
                configuration.renewalTargetType, configuration.accountId, configuration.accountPassword,
                system.serverApiVersion, system.appId)
        send(request) { response, error ->
            val info = if (error == null) ValueObject.fromJson(response.toString(), TransferAccountInfo::class.java) else null
            core.internalReport?.reportRenewTransfer(configuration, info, error)
            invokeCallback(callback, info, error)
        }
    }

    /** The host's activity results, for the provider whose sign-in screen answers. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This does nothing before the first login; after that, results go to the last provider
        // that started a sign-in.
        signingIn?.onActivityResult(requestCode, resultCode, data)
    }

    /** Sends a gateway request; a refusal comes back as the error. */
    private fun send(request: ServerRequest, answer: (ServerResponse?, GamebaseException?) -> Unit) {
        val socket = core.webSocket
        if (socket == null) {
            answer(null, error(GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized."))
            return
        }
        // A transport error wins. Otherwise, a response flagged by hasError becomes an exception
        // with this class's domain and the request's apiId, and the response is still passed along
        // with it.
        socket.sendRequest(request) { _, response, error ->
            answer(response, error ?: response?.takeIf { it.hasError() }?.toGamebaseException(DOMAIN, request.apiId))
        }
    }

    private fun error(code: Int, message: String) = GamebaseError.newErrorWithAppendMessage(DOMAIN, code, message)

    companion object {
        private const val TAG = "GamebaseAuth"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.GamebaseAuth"

        // Only "google" is known here. Any other name, such as "guest", gives null, and login then
        // answers with AUTH_NOT_SUPPORTED_PROVIDER (3002).
        private fun newProvider(providerName: String): AuthProvider? = when (providerName) {
            "google" -> AuthGoogle()
            else -> null
        }
    }
}
