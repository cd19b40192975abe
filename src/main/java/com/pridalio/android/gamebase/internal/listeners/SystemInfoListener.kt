/*
 * T arrives uncast, so the implementation must check its type.
 */
package com.pridalio.android.gamebase.internal.listeners

/** Told of changes to the system info (a GamebaseSystemInfoWrongChangedStoreCode). */
interface SystemInfoListener {
    fun <T> onSystemInfoResponse(response: T)
}
