/*
 * The callback gets the level, the GameUserData the server answered with and an exception, and
 * each may be null.
 */
package com.pridalio.android.gamebase.analytics.listeners

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

/** Hears each server answer to setGameUserData. */
interface UserLevelListener : GamebaseAnalyticsListener {
    fun onSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}
