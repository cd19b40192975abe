/*
 * Turns the server's reply to a product-list lookup into a result for a suspended coroutine. It
 * uses the same order of failure checks as the single-product callback, and each branch resumes
 * the continuation once. The requested RequestItemType then decides whether the products marked
 * invalid are added to the list.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataOut
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.network.ServerRequest
import com.pridalio.android.gamebase.network.ResponseListener
import com.pridalio.android.gamebase.network.ServerResponse
import com.pridalio.android.gamebase.purchase.request.GetGamebaseProductsRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductListCallback(
    private val continuation: Continuation<DataOut<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>>,
    private val request: GetGamebaseProductsRequest,
    private val iap: GamebaseToastIap,
    private val type: GamebaseToastIap.RequestItemType
) : ResponseListener {

    override fun onResponse(serverRequest: ServerRequest, result: ServerResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getGamebaseProducts($type) : $result")

        if (!Gamebase.isSuccess(exception)) {
            this.continuation.resume(DataOut(null, exception))
            return
        }

        // A null response counts as an error even when no exception came with it.
        if (result == null) {
            this.continuation.resume(DataOut(null, ToastIapErrors.nullResponse()))
            return
        }

        if (!result.isSuccess()) {
            this.continuation.resume(DataOut(
                null,
                result.toGamebaseException("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.apiId)
            ))
            return
        }

        // The parsed response may be null. Both branches below then fall back to empty lists, so a
        // successful call never resumes with a null list.
        val response = GamebaseToastIap.GamebaseProductListResponse.from(result.toString())

        val products = when (type) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> {
                response?.products ?: emptyList()
            }
            // Valid products come first and invalid ones follow. For example, 2 valid and 1
            // invalid give a list of 3 with the invalid product last.
            GamebaseToastIap.RequestItemType.ALL -> {
                val validProducts = response?.products ?: emptyList()
                val invalidProducts = response?.invalidProducts ?: emptyList()
                validProducts + invalidProducts
            }
        }
        this.continuation.resume(DataOut(products, exception))
    }

}
