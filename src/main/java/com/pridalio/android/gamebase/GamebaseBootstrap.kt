/*
 * Registers the logger bridge object with the core; because the core keeps its parts in sets, a
 * second start adds nothing.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.toastlogger.ToastLoggerBridge

/**
 * The base modules' start, before the core is activated: registers with the core each SDK part
 * that needs no context.
 */
object GamebaseBootstrap {
    @JvmStatic
    fun start() {
        GamebaseCore.getInstance().register(ToastLoggerBridge)
    }
}
