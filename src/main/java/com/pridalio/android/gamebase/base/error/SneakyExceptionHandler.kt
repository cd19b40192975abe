/*
 * A handler that rethrows each exception it receives, unchanged.
 */
package com.pridalio.android.gamebase.base.error

class SneakyExceptionHandler : BaseDecorator() {
    override fun handle(exception: Exception) {
        throw exception
    }
}
