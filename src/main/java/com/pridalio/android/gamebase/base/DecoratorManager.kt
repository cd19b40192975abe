/*
 * One ExceptionReporter, created with the object, serves the whole process, and addDecorator hands
 * each decorator to it through setHandler.
 */
package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.base.error.BaseDecorator
import com.pridalio.android.gamebase.base.error.ExceptionReporter

/**
 * Holds the SDK's exception reporter; a decorator added here handles what it reports.
 */
object DecoratorManager {
    @JvmStatic
    val exceptionReporter = ExceptionReporter()

    @JvmStatic
    fun addDecorator(decorator: BaseDecorator) {
        exceptionReporter.setHandler(decorator)
    }
}
