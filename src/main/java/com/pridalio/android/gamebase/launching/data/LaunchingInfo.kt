package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderInfo

/**
 * The launching answer of the Gamebase server: the customer-service type and URL, the device
 * language the server decided, the internal report's stability, the app keys of the IAP and push
 * services, the store code that the app runs with, and the settings of each login provider by name
 * (its client id).
 */
data class LaunchingInfo(
    val csType: String?,
    val csUrl: String?,
    val deviceLanguageCodeFromLaunching: String?,
    val stability: LaunchingStability?,
    val iapAppKey: String?,
    val pushAppKey: String?,
    val storeCode: String?,
    val idP: Map<String, AuthProviderInfo>?
) : ValueObject()
