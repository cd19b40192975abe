/*
 * CrashListenerAdapter bridges the logger's CrashDataAdapter to a CrashListener: each request for
 * user fields calls onCrash and returns its map, which may be null.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.logger.CrashDataAdapter

class CrashListenerAdapter(private val listener: CrashListener) : CrashDataAdapter {
    override fun getUserFields(): Map<String, Any>? = listener.onCrash()
}
