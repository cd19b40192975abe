package com.pridalio.android.gamebase.protocol

/** The request base, under the name that the image-notice request uses. */
typealias ProtocolRequest = com.pridalio.android.gamebase.network.ServerRequest
