package com.pridalio.android.gamebase.base

/** The zone reader, under the name the push module uses. */
typealias ZoneTypeUtil = ZoneUtil
