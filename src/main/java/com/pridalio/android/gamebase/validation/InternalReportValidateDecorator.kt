/*
 * Each handled exception becomes one reportWrongUsage call. That call carries where the exception
 * arose, its message, and the exception itself only if it is a GamebaseException.
 */
package com.pridalio.android.gamebase.validation

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.error.BaseDecorator

/**
 * Handles the exceptions that the SDK's exception reporter gets (a wrong use of the SDK) by sending
 * them as wrong-usage reports instead of throwing them.
 */
internal class InternalReportValidateDecorator(private val internalReport: GamebaseInternalReport) : BaseDecorator() {
    override fun handle(exception: Exception) {
        // The top frame is where the exception was created, formatted as class.method. An empty
        // stack trace gives null.
        val caller = exception.stackTrace.firstOrNull()?.let { "${it.className}.${it.methodName}" }
        internalReport.reportWrongUsage(caller, exception.message, exception as? GamebaseException)
    }
}
