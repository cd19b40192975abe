/*
 * Defines a closed set of log levels as singletons, each of which registers itself by name in a
 * shared map while its static constant is built, so valueOf can look a level up from text.
 * Equality and hashing go by name alone, so two instances with the same name compare equal.
 */
package com.pridalio.android.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A log entry's level; a higher priority is more severe, and NONE logs nothing.
 */
public class LogLevel {

    /**
     * Declared before the constants because static fields initialise in textual order, and the map
     * must exist before each constructor calls put.
     */
    private static final ConcurrentMap<String, LogLevel> LEVELS = new ConcurrentHashMap<>();
    public static final LogLevel DEBUG = new LogLevel("DEBUG", 1);
    public static final LogLevel INFO = new LogLevel("INFO", 2);
    public static final LogLevel WARN = new LogLevel("WARN", 3);
    public static final LogLevel ERROR = new LogLevel("ERROR", 4);
    public static final LogLevel FATAL = new LogLevel("FATAL", 5);
    public static final LogLevel NONE = new LogLevel("NONE", 6);

    private final String levelName;
    private final int priority;

    private LogLevel(String name, int priority) {
        this.levelName = name;
        this.priority = priority;
        LEVELS.put(name, this);
    }

    public String name() {
        return levelName;
    }

    public int priority() {
        return priority;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof LogLevel && levelName.equals(((LogLevel) object).levelName);
    }

    @Override
    public int hashCode() {
        return levelName.hashCode();
    }

    @Override
    public String toString() {
        return levelName;
    }

    public static LogLevel valueOf(String name) {
        // The input is uppercased before lookup, so "warn" finds WARN and "Fatal" finds FATAL; a
        // null name throws NullPointerException before the map is reached.
        LogLevel value = LEVELS.get(name.toUpperCase());
        if (value == null) {
            throw new IllegalArgumentException("Unknown log level constant [" + name + "].");
        }
        return value;
    }
}
