package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/** The user's transfer account as the server keeps it: the id to log in with on another device. */
data class TransferAccountInfo(val accountId: String?) : ValueObject()
