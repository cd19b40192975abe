package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The launching answer of the Gamebase server: the customer-service type and URL, the device
 * language the server decided, the internal report's stability, the app keys of the IAP and push
 * services, and the store code that the app runs with.
 */
data class LaunchingInfo(
    val csType: String?,
    val csUrl: String?,
    val deviceLanguageCodeFromLaunching: String?,
    val stability: LaunchingStability?,
    val iapAppKey: String?,
    val pushAppKey: String?,
    val storeCode: String?
) : ValueObject()
