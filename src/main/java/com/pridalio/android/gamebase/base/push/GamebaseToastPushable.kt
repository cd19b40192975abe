/*
 * Declares the contract a push module implements: initialize with GamebaseToastPushInitSettings,
 * query the push configuration, then register, unregister or inspect the device token through
 * callbacks. getNotificationOptions is the only method that returns a value directly.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

@Keep
interface GamebaseToastPushable {
    fun initialize(activity: Activity, settings: GamebaseToastPushInitSettings)

    /**
     * Each callback gets a null exception on success.
     */
    fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions?
    fun registerToken(activity: Activity, pushConfig: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: (GamebaseException?) -> Unit)
    fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit)
    fun queryTokenInfo(activity: Activity, callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit)
}
