/*
 * This is a fun interface, so a Kotlin lambda can be passed, and the originating request comes
 * back with each answer.
 */
package com.pridalio.android.gamebase.network

import com.pridalio.android.gamebase.base.GamebaseException

/** Receives the answer to one request sent with GamebaseRequestSender.sendRequest, or its error. */
fun interface ResponseListener {
    fun onResponse(request: ServerRequest, response: ServerResponse?, exception: GamebaseException?)
}
