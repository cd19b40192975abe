/*
 * MutableListCallback adapts a List callback to the game's MutableList callback and logs each
 * result at debug level under the request's name.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/** Hands a list result of the request methodName on to the game's callback, which takes a MutableList. */
internal class MutableListCallback<T>(
    private val methodName: String,
    private val callback: GamebaseDataCallback<MutableList<T>>
) : GamebaseDataCallback<List<T>> {
    /**
     * This constructor defaults the logged name to requestItemList, so other requests must pass
     * their own name.
     */
    constructor(callback: GamebaseDataCallback<MutableList<T>>) : this("requestItemList", callback)

    override fun onCallback(data: List<T>?, exception: GamebaseException?) {
        Logger.d("GamebaseToastIap", "$methodName: ${data?.size} items, $exception")
        // toMutableList copies the list into a new one. A null list stays null, and the exception
        // passes through unchanged.
        callback.onCallback(data?.toMutableList(), exception)
    }
}

/**
 * Each pair of aliases below names the same type, so the names within a pair are interchangeable.
 */
internal typealias ValidItemCallback = MutableListCallback<com.pridalio.android.gamebase.base.purchase.PurchasableItem>
internal typealias ConsoleItemCallback = MutableListCallback<com.pridalio.android.gamebase.base.purchase.PurchasableItem>
internal typealias NonConsumedReceiptResumer = MutableListCallback<com.pridalio.android.gamebase.base.purchase.PurchasableReceipt>
internal typealias ActivatedPurchasesResumer = MutableListCallback<com.pridalio.android.gamebase.base.purchase.PurchasableReceipt>
