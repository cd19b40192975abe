/*
 * Sends each reported exception to a replaceable BaseDecorator; built without one, it installs
 * SneakyExceptionHandler, so report rethrows by default.
 */
package com.pridalio.android.gamebase.base.error

class ExceptionReporter(initialHandler: BaseDecorator? = null) {
    private var handler: BaseDecorator? = initialHandler

    init {
        // Without an explicit handler, reported exceptions are rethrown.
        if (handler == null) {
            setHandler(SneakyExceptionHandler())
        }
    }

    fun setHandler(decorator: BaseDecorator) {
        handler = decorator
    }

    fun report(exception: Exception) {
        handler?.handle(exception)
    }

    fun reportMessage(message: String) {
        // Wraps the text so it takes the same handler path.
        report(RuntimeException(message))
    }
}
