/*
 * Immutable purchase outcome with a code and message.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

data class PurchasableResult(
        val code: Int,
        val message: String,
        val cause: Throwable?,
        val receipt: PurchasableReceipt?
) : ValueObject() {

    /**
     * Only code 0 counts as success; any other code, such as 1 or -1, is a failure.
     */
    val isSuccess: Boolean
        get() = code == 0

    val isFailure: Boolean
        get() = !isSuccess
}
