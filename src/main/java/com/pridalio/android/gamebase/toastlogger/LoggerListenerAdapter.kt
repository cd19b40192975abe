/*
 * Lets a Gamebase LoggerListener be registered with the ToastLogger SDK. Each SDK callback rewraps
 * the SDK's LogEntry in the Gamebase data.LogEntry before forwarding to the matching listener
 * method. Filters and exceptions are also converted into Gamebase types, so the listener never
 * sees SDK classes directly.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.ToastLoggerListener
import com.pridalio.android.logger.filter.LogFilter

class LoggerListenerAdapter(private val listener: LoggerListener) : ToastLoggerListener {

    override fun onSuccess(toastLogEntry: LogEntry) {
        listener.onSuccess(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
    }

    override fun onFilter(toastLogEntry: LogEntry, toastLogFilter: LogFilter) {
        val logEntry = com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry)
        // Only the SDK filter's name is carried over; no other filter state reaches the listener.
        val filter = com.pridalio.android.gamebase.toastlogger.data.LogFilter(toastLogFilter.name)
        listener.onFilter(logEntry, filter)
    }

    override fun onSave(toastLogEntry: LogEntry) {
        listener.onSave(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
    }

    override fun onError(toastLogEntry: LogEntry, e: Exception) {
        val logEntry = com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry)
        // Uses the same domain and code 6048 that ToastLoggerBridge reports when
        // ToastLogger.initialize throws IllegalStateException, with the SDK exception attached as
        // the cause.
        val error = GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, e)
        listener.onError(logEntry, error)
    }
}
