package com.pridalio.android.gamebase.serverpush

import com.pridalio.android.gamebase.base.ValueObject

/** A message that the server pushed without a request, e.g. type "transferKickout". */
data class ServerPushData(val type: String?) : ValueObject()
