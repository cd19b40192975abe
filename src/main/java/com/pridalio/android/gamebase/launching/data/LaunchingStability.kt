package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How the internal report logs: the log app key and its version, whether it is on (for everyone
 * or for specific users), the lowest level sent, and the failed initializes that are reported.
 */
data class LaunchingStability(
    val appKey: String,
    val appKeyVersion: Long,
    val isUseFlag: Boolean,
    val isUseFlagSpecificUser: Boolean,
    val logLevel: String,
    val initFailCount: Long
) : ValueObject()
