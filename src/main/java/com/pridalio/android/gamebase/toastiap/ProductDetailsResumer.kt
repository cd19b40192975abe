/*
 * Completes a suspended product-details request. The caller's continuation is held together with a
 * filter choice, and resumeWithProductDetails resumes it with the chosen item list and any error
 * packed into a DataOut.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataOut
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import kotlin.coroutines.Continuation
import kotlin.Result

internal class ProductDetailsResumer(
    private val continuation: Continuation<DataOut<List<PurchasableItem>?, GamebaseException?>>,
    private val iap: GamebaseToastIap,
    private val activity: Activity,
    private val requestType: GamebaseToastIap.RequestItemType
) {

    /**
     * Resumes the suspended product details request with the items selected by [requestType].
     */
    fun resumeWithProductDetails(
        activeProducts: List<PurchasableItem>?,
        inactiveProducts: List<PurchasableItem>?,
        error: GamebaseException?
    ) {
        // This always resumes with success, and a failure travels as the error inside DataOut, so
        // the suspended caller must check that error rather than catch an exception. Call this
        // only once, because a continuation cannot be resumed twice.
        continuation.resumeWith(
            Result.success(
                DataOut(
                    when (requestType) {
                        // Inactive products are dropped entirely, and a null active list becomes
                        // empty.
                        GamebaseToastIap.RequestItemType.ONLY_VALID -> {
                            activeProducts ?: listOf()
                        }
                        // Active items come first. For example, 2 active items and a null inactive
                        // list yield those 2 items, and null for both yields an empty list.
                        GamebaseToastIap.RequestItemType.ALL -> {
                            (activeProducts ?: listOf()) + (inactiveProducts ?: listOf())
                        }
                    }.toList(), error
                )
            )
        )
    }
}
