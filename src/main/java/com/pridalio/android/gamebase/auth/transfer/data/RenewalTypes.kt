package com.pridalio.android.gamebase.auth.transfer.data

/** How a transfer account is renewed: with the values the user gives. */
enum class RenewalModeType { MANUAL }

/** What a renewal changes: the account's id and password. */
enum class RenewalTargetType { ID_PASSWORD }
