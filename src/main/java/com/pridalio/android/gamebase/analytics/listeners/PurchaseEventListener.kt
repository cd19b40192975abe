/*
 * The callback gets the level, the server's LevelUpData and an exception, and any of them may be
 * null.
 */
package com.pridalio.android.gamebase.analytics.listeners

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

/** Hears each server answer to a level-up. */
interface PurchaseEventListener : GamebaseAnalyticsListener {
    fun onTraceLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?)
}
