/*
 * Turns the server's reply to a single-product lookup into a result for a suspended coroutine.
 * Checks run in a fixed order: the transport exception, then a null response, then a server-side
 * failure, and only then parsing. Each branch resumes the continuation once and returns, so no
 * later branch can resume it a second time.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataOut
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.network.ServerRequest
import com.pridalio.android.gamebase.network.ResponseListener
import com.pridalio.android.gamebase.network.ServerResponse
import com.pridalio.android.gamebase.purchase.request.GetProductRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductCallback(
    private val continuation: Continuation<DataOut<GamebaseToastIap.GamebaseProduct?, GamebaseException?>>,
    private val request: GetProductRequest,
    private val iap: GamebaseToastIap,
    private val gamebaseProductId: String
) : ResponseListener {

    override fun onResponse(serverRequest: ServerRequest, result: ServerResponse?, exception: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($gamebaseProductId) : $result")

        // A failed call resumes with no product and passes the original exception through
        // unchanged.
        if (!Gamebase.isSuccess(exception)) {
            continuation.resume(DataOut(null, exception))
            return
        }

        if (result == null) {
            continuation.resume(DataOut(null, ToastIapErrors.nullResponse()))
            return
        }

        // The server answered but reported failure, so its error is turned into a
        // GamebaseException tagged with the request's apiId.
        if (!result.isSuccess()) {
            continuation.resume(DataOut(
                null,
                result.toGamebaseException("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.apiId)
            ))
            return
        }

        // A body that fails to parse, or that has no product in it, resumes with a null product.
        // The exception passed along is the one already judged successful above.
        val response = GamebaseToastIap.GamebaseProductResponse.from(result.toString())
        val product = response?.product
        continuation.resume(DataOut(product, exception))
    }

}
