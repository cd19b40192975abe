/*
 * Process-wide singleton that sends the SDK's INTERNAL log entries, using one logger per view id.
 * The logger is looked up in LoggerManager and, when absent, created with the view id as app key
 * in the REAL zone.
 */
package com.pridalio.android.internal;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.logger.LoggerConfiguration;
import com.pridalio.android.logger.LoggerManager;

import java.util.Map;

/**
 * The SDK's own diagnostic logs, sent through the logger under the view id of the part that
 * writes them (for example "toast-iap").
 */
public class InternalLogger {

    private static InternalLogger instance;

    private final Context context;

    private InternalLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized InternalLogger getInstance(Context context) {
        if (instance == null) {
            instance = new InternalLogger(context);
        }
        return instance;
    }

    public void log(String viewId, LogLevel level, String message, Map<String, Object> params) {
        // Null or empty params leave the entry without user fields.
        logger(viewId).log(LogEntry.newBuilder().setLogType("INTERNAL").setLogLevel(level)
                .setLogMessage(message).setUserFields(params).build());
    }

    /**
     * Synchronized so that concurrent first logs under one view id do not create loggers at the
     * same time.
     */
    private synchronized Logger logger(String viewId) {
        Logger logger = LoggerManager.getInstance().getLogger(viewId);
        if (logger == null) {
            logger = LoggerManager.getInstance().newLogger(context,
                    new LoggerConfiguration.Builder().setAppKey(viewId).setServiceZone(ServiceZone.REAL).build());
        }
        return logger;
    }
}
