/*
 * Static front for one app-wide Logger: initialize builds it from the configuration, and the other
 * calls forward to it, throwing IllegalStateException until then. A second initialize swaps in a
 * new Logger, so user fields and the listener set on the old one do not carry over. With crash
 * reporting enabled, initialize installs a default uncaught-exception handler at most once per
 * process. That handler sends the crash synchronously and then passes the exception to the handler
 * installed before it.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.ToastCore;
import com.pridalio.android.util.Validate;

import java.util.Collections;

/**
 * The app's own logger: its entries go to the log collector under the configured app key, and
 * with the crash reporter enabled an uncaught exception is sent as a FATAL "CRASH" entry.
 */
public final class ToastLogger {

    private static volatile Logger logger;
    private static volatile CrashDataAdapter crashDataAdapter;
    /**
     * Read and written only inside synchronized initialize, so it needs no volatile; it keeps a
     * later initialize from chaining a second handler.
     */
    private static boolean reportingCrashes;

    private ToastLogger() {
    }

    /**
     * @throws IllegalStateException when the SDK has not been started with ToastSdk.initialize
     * @throws IllegalArgumentException when the app key is null or empty
     */
    public static synchronized void initialize(ToastLoggerConfiguration configuration) {
        Context context = ToastCore.getInstance().getContext();
        Validate.notNullOrEmpty(configuration.getAppKey(), "App key cannot be null or empty.");
        logger = new Logger(context, configuration);
        if (configuration.isEnabledCrashReporter() && !reportingCrashes) {
            reportingCrashes = true;
            reportCrashes();
        }
    }

    public static boolean isInitialized() {
        return logger != null;
    }

    public static void log(LogEntry logEntry) {
        initializedLogger().log(logEntry);
    }

    public static void setUserField(String key, Object value) {
        initializedLogger().setUserField(key, value);
    }

    public static void setLoggerListener(ToastLoggerListener listener) {
        initializedLogger().setListener(listener);
    }

    public static void setCrashDataAdapter(CrashDataAdapter adapter) {
        crashDataAdapter = adapter;
    }

    private static Logger initializedLogger() {
        // Reads the volatile field once, so the null check and the returned logger cannot differ
        // under a concurrent initialize.
        Logger current = logger;
        if (current == null) {
            throw new IllegalStateException("ToastLogger is not initialized.");
        }
        return current;
    }

    private static void reportCrashes() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                CrashDataAdapter adapter = crashDataAdapter;
                LogEntry.Builder crash = LogEntry.newBuilder().setLogType("CRASH").setLogLevel(LogLevel.FATAL)
                        .setLogMessage(String.valueOf(throwable))
                        .setUserFields(adapter != null ? adapter.getUserFields() : null)
                        .setUserFields(Collections.singletonMap("stackTrace", Log.getStackTraceString(throwable)));
                // logNow blocks the crashing thread until the post finishes, before the previous
                // handler is called. On Android that handler usually ends the process.
                logger.logNow(crash.build());
            } finally {
                // The previous handler runs from finally, so it still runs when building or
                // sending the crash entry throws.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
