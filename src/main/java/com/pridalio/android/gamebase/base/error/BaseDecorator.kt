/*
 * Subclasses receive each reported exception through handle and decide what to do with it.
 */
package com.pridalio.android.gamebase.base.error

/**
 * Handles an exception that the SDK reports (see ExceptionReporter).
 */
abstract class BaseDecorator {
    abstract fun handle(exception: Exception)
}
