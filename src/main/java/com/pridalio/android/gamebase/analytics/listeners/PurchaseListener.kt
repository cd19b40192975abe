/*
 * paymentSeq is typed non-null, so every call carries it, with or without an exception.
 */
package com.pridalio.android.gamebase.analytics.listeners

import com.pridalio.android.gamebase.base.GamebaseException

/** Hears each server answer to a completed purchase. */
interface PurchaseListener : GamebaseAnalyticsListener {
    fun onPurchaseComplete(userLevel: Int?, paymentSeq: String, exception: GamebaseException?)
}
