/*
 * There is one call per pushed message, and ServerPushData's type tells the messages apart, e.g.
 * transferKickout.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.serverpush.ServerPushData

/** Told each message that the server pushes without a request. */
interface ServerPushListener {
    fun onServerPushData(serverPushData: ServerPushData)
}
