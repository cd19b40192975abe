package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.base.ValueObject

/** What an observer saw: its type (e.g. "heartbeat") and code (6 invalid member, 7 banned). */
data class ObserverData(val type: String?, val code: Int) : ValueObject()
