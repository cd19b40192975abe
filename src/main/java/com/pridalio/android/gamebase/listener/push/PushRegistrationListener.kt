/*
 * PushRegistrationListener extends the marker PushEventListener with one callback. That callback
 * carries the init settings and, when present, the push configuration and notification options.
 */
package com.pridalio.android.gamebase.listener.push

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

/**
 * Hears each push registration and its outcome (a null exception is success).
 */
interface PushRegistrationListener : PushEventListener {
    /**
     * A null exception means success, but the configuration and options may still be null in
     * either case.
     */
    fun onPushRegistration(settings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration?,
                           options: GamebaseNotificationOptions?, exception: GamebaseException?)
}
