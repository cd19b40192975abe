/*
 * T is chosen at each call site, so implementations must cast it.
 */
package com.pridalio.android.gamebase.internal.listeners

/** Told the outcome of each initialize (a GamebaseCoreDataInitializeResult). */
interface CoreDataListener {
    fun <T> onCoreDataResponse(response: T)
}
