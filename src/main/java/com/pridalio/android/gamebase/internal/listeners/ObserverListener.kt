/*
 * There is one call per observation, and the data's type says which observer sent it.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.observer.ObserverData

/** Told what the SDK's observers (e.g. the heartbeat) see. */
interface ObserverListener {
    fun onObserverData(observerData: ObserverData)
}
