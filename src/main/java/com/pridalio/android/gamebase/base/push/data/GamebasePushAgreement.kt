/*
 * Holds the three push consents, for notifications, advertisements and night-time advertisements,
 * as JSON-convertible data.
 */
package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebasePushAgreement(
        val pushEnabled: Boolean,
        val adAgreement: Boolean,
        val adAgreementNight: Boolean
) : ValueObject()
