package com.pridalio.android.gamebase.websocket

/** The request base, under the name that the analytics requests use. */
typealias WebSocketRequest = com.pridalio.android.gamebase.network.ServerRequest
