/*
 * The constructor is private, so the factory is the only way to build one and every instance is
 * MANUAL with ID_PASSWORD. GamebaseAuth copies the four fields into its renewal request.
 */
package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/** A renewal of the logged-in user's transfer account. */
class TransferAccountRenewConfiguration private constructor(
    val renewalModeType: RenewalModeType,
    val renewalTargetType: RenewalTargetType,
    val accountId: String?,
    val accountPassword: String?
) : ValueObject() {

    companion object {
        /** The account gets the id and password that the user chose. */
        @JvmStatic
        fun newManualRenewConfiguration(accountId: String, accountPassword: String) =
            TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword)
    }
}
