package com.pridalio.android.gamebase.request

/** The request base, under the name that the purchase requests use. */
typealias BaseRequest = com.pridalio.android.gamebase.network.ServerRequest
