/*
 * The map may be null; its keys name the fields added to the crash log.
 */
package com.pridalio.android.gamebase.toastlogger.data

/**
 * Called when the game crashes; gives the fields the crash log carries.
 */
interface CrashListener {
    fun onCrash(): Map<String, Any>?
}
