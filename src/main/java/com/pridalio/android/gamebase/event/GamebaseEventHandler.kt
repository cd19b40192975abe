/*
 * As a fun interface with one method, it lets a Kotlin lambda serve as a handler; each call
 * receives one event message.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

/**
 * What the game adds to hear the SDK's events (pushes received, notifications tapped...).
 */
fun interface GamebaseEventHandler {
    fun onEventHandler(message: GamebaseEventMessage)
}
