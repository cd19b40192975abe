/*
 * ToastIapErrors builds the IAP component's exceptions, all using GamebaseToastIap.TAG as their
 * domain.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/** The IAP component's own errors. */
internal object ToastIapErrors {
    /** The store's purchase module is missing or failed to start. */
    fun purchasableNotInitialized(): GamebaseException =
        GamebaseError.newError(GamebaseToastIap.TAG, GamebaseError.NOT_INITIALIZED)

    /**
     * This returns the same domain and code as purchasableNotInitialized. So do
     * PurchaseExceptions.purchasableUnavailable and makePurchasableNotInitializedError below.
     */
    fun purchasableUnavailable(): GamebaseException = purchasableNotInitialized()

    /** The Gamebase server answered a request with nothing. */
    fun nullResponse(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(GamebaseToastIap.TAG, 8999, "The server's response is null.")
}

internal object PurchaseExceptions {
    fun purchasableUnavailable(): GamebaseException = ToastIapErrors.purchasableNotInitialized()
}

internal fun makePurchasableNotInitializedError(): GamebaseException = ToastIapErrors.purchasableNotInitialized()

/**
 * This shares the NOT_INITIALIZED code with the errors above, and only its appended message tells
 * this case apart.
 */
internal fun makeRequestSenderNotInitializedError(): GamebaseException =
    GamebaseError.newErrorWithAppendMessage(GamebaseToastIap.TAG, GamebaseError.NOT_INITIALIZED, "No request sender.")
