package com.pridalio.android.gamebase.network

/** The server's answer, under the name that the IAP callbacks use. */
typealias ServerResponse = com.pridalio.android.gamebase.websocket.WebSocketResponse
