package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * This device's push registration as the push server holds it.
 */
data class GamebasePushTokenInfo(
        val pushType: String,
        val token: String,
        val userId: String,
        val country: String,
        val timeZone: String,
        val registeredDateTime: String,
        val languageCode: String?,
        val agreement: GamebasePushAgreement
) : ValueObject()
