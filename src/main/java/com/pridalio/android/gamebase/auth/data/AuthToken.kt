package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/** The Gamebase login's answer: the user's id on the platform and the session's access token. */
data class AuthToken(val userId: String?, val accessToken: String?) : ValueObject()
