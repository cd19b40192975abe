/*
 * Its single method carries only an optional message, with no level or user.
 */
package com.pridalio.android.gamebase.analytics.listeners

/** Hears when another user logs in and the stored game user data is dropped. */
interface LevelUpListener : GamebaseAnalyticsListener {
    fun onResetUserLevel(message: String?)
}
