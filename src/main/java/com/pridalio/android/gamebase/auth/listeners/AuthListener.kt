package com.pridalio.android.gamebase.auth.listeners

/** The internal report's name for the auth token listener. */
typealias AuthListener = com.pridalio.android.gamebase.auth.listener.AuthTokenListener
