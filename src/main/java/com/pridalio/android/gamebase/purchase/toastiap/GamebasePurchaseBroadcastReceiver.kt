/*
 * Hands each received broadcast, with its possibly null context and intent, unchanged to
 * GamebaseToastIap.onReceivedBroadcast after writing a debug log line under the class-name tag.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

@Keep
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d(TAG, "GamebasePurchaseBroadcastReceiver.onReceive()")
        GamebaseToastIap.onReceivedBroadcast(context, intent)
    }

    companion object {
        private val TAG = "GamebasePurchaseBroadcastReceiver"
    }
}
