package com.pridalio.android.gamebase.launching.data

/**
 * The launching server's answer to the SDK's initialize.
 */
class LaunchingInfo
