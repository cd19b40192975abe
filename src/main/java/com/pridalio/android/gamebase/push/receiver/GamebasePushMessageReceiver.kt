/*
 * Filters incoming push messages before they are shown, using two comma-separated key lists read
 * from manifest meta-data. A message is dropped if any mandatory key is absent from its extras, or
 * if any blacklisted key is present. Only messages that pass both checks reach the inherited
 * notify call, after being logged.
 */
package com.pridalio.android.gamebase.push.receiver

import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.push.ToastPushMessageReceiver
import com.pridalio.android.push.message.ToastRemoteMessage

@Keep
open class GamebasePushMessageReceiver : ToastPushMessageReceiver() {

    override fun onMessageReceived(context: Context, remoteMessage: ToastRemoteMessage) {
        var mandatoryKeys = emptyList<String>()
        var blacklistKeys = emptyList<String>()
        // If the meta-data cannot be read, both lists stay empty and every message passes the
        // filter.
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo.metaData

            bundle.getString("com.gamebase.sdk.push.receiver.notify_rule_mandatory")?.let {
                // Entries are trimmed and blank ones are dropped, so " a, ,b" yields the keys "a"
                // and "b".
                mandatoryKeys = it.split(",").map { key -> key.trim() }.filter { key -> key.isNotEmpty() }
            }

            bundle.getString("com.gamebase.sdk.push.receiver.notify_rule_blacklist")?.let {
                blacklistKeys = it.split(",").map { key -> key.trim() }.filter { key -> key.isNotEmpty() }
            }
        } catch (ignore: Exception) {
        }

        // An exception while checking extras is swallowed, and the message is still shown.
        try {
            mandatoryKeys.forEach {
                if (!remoteMessage.message.extras.containsKey(it)) {
                    Logger.i("GamebasePushMessageReceiver", "Ignore notification because mandatory item '$it' does not exist in message.extras.")
                    // This returns from the whole method, not just the lambda, so notify is
                    // skipped.
                    return@onMessageReceived
                }
            }

            blacklistKeys.forEach {
                if (remoteMessage.message.extras.containsKey(it)) {
                    Logger.i("GamebasePushMessageReceiver", "Ignore notification by blacklist '$it'")
                    return@onMessageReceived
                }
            }
        } catch (ignore: Exception) {
        }

        Logger.i("GamebasePushMessageReceiver", "Received message : ${remoteMessage.message}")

        notify(context, remoteMessage)
    }

}
