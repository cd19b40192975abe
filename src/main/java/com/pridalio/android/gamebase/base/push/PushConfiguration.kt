package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The user's push settings: notifications, advertisements, advertisements at night, and the
 * language of the messages (null for the device's).
 */
data class PushConfiguration(
        val pushEnabled: Boolean,
        val adAgreement: Boolean,
        val adAgreementNight: Boolean,
        val displayLanguageCode: String?
) : ValueObject()
