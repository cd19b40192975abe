/*
 * GamebaseAuth reports each gateway login to the core through a method of this same shape, with
 * null as the third provider name.
 */
package com.pridalio.android.gamebase.auth.listener

import com.pridalio.android.gamebase.auth.data.AuthToken

/**
 * Hears each new login: the token, the provider it came through, and the third provider behind
 * it when there is one. Parts of the SDK register with GamebaseCore.register.
 */
interface AuthTokenListener {
    fun onAuthTokenUpdate(authToken: AuthToken, providerName: String?, thirdProviderName: String?)
}
