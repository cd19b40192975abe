/*
 * Process-wide registry that maps each app key to the single Logger created for it. newLogger is
 * synchronized so that two threads cannot both pass the contains check and create a logger for the
 * same key. getLogger reads the concurrent map without locking and returns null for an unknown
 * key.
 */
package com.pridalio.android.logger;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one logger for each app key.
 */
public class LoggerManager {

    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private LoggerManager() {
    }

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalStateException when a logger for the app key already exists
     */
    public synchronized Logger newLogger(Context context, LoggerConfiguration configuration) {
        if (loggers.containsKey(configuration.getAppKey())) {
            throw new IllegalStateException("A logger for " + configuration.getAppKey() + " already exists.");
        }
        Logger logger = new Logger(context, configuration);
        loggers.put(configuration.getAppKey(), logger);
        return logger;
    }

    public Logger getLogger(String appKey) {
        return loggers.get(appKey);
    }
}
