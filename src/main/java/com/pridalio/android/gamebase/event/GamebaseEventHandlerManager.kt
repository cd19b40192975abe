/*
 * Keeps the game's handlers in a copy-on-write set. A handler added twice is kept once, and
 * notifying walks a snapshot, so adding a handler during a notification doesn't disturb it.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the game's event handlers and hands each event to all of them.
 */
object GamebaseEventHandlerManager {
    private val handlers = CopyOnWriteArraySet<GamebaseEventHandler>()

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        handlers.forEach { it.onEventHandler(message) }
    }
}
