/*
 * Callbacks that a Logger makes on whichever thread sent the entry: the shared sender thread, or
 * the thread that called logNow.
 */
package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Hears what became of each log entry.
 */
public interface ToastLoggerListener {
    void onSuccess(LogEntry logEntry);

    void onFilter(LogEntry logEntry, LogFilter logFilter);

    void onSave(LogEntry logEntry);

    void onError(LogEntry logEntry, Exception exception);
}
