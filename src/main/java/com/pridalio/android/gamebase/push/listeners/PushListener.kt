/*
 * PushListener narrows PushRegistrationListener to registrations that carry a non-null
 * configuration. Implementers write onPushRegister, and the default onPushRegistration forwards to
 * it.
 */
package com.pridalio.android.gamebase.push.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.listener.push.PushRegistrationListener

/**
 * Hears the push registrations that carry a configuration.
 */
interface PushListener : PushRegistrationListener {
    fun onPushRegister(initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration,
                       gamebaseNotificationOptions: GamebaseNotificationOptions?, gamebaseException: GamebaseException?)

    override fun onPushRegistration(settings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration?,
                                    options: GamebaseNotificationOptions?, exception: GamebaseException?) {
        // A call with a null configuration is dropped here, exception included, so a failure
        // reported without a configuration never reaches onPushRegister.
        pushConfiguration?.let { onPushRegister(settings, it, options, exception) }
    }
}
