package com.pridalio.android.gamebase.base.network

/** The request base, under the name that the IAP callbacks use. */
typealias ServerRequest = com.pridalio.android.gamebase.network.ServerRequest
