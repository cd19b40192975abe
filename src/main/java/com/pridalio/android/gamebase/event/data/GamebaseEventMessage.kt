package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * One event: its category (e.g. "pushReceivedMessage") and its data as JSON.
 */
data class GamebaseEventMessage(val category: String, val data: String?) : ValueObject()
