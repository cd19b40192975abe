/*
 * T is chosen by each caller, so implementations must cast the result.
 */
package com.pridalio.android.gamebase.internal.listeners

/** Told when a new launching changes the store code (a GamebaseSystemInfoStoreCodeChangedResult). */
interface LaunchingInfoListener {
    fun <T> onStoreCodeChanged(result: T)
}
