/*
 * Pairs a result value with an accompanying exception; toString labels it GBDataOut.
 */
package com.pridalio.android.gamebase.base.data

data class DataOut<A, B>(val data: A, val exception: B) {
    override fun toString(): String {
        return "GBDataOut(data=$data, exception=$exception)"
    }
}
