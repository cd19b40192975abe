package com.pridalio.android.gamebase.base.websocket

/** The connection that carried an answer, handed to each WebSocketCallback. */
interface WebSocketSession
