/*
 * Immutable log record built through a Builder whose defaults are type NORMAL, level INFO and an
 * empty message. Each build stamps a fresh random transaction id and the current time, so two
 * entries from the same builder differ in both.
 */
package com.pridalio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One log line for the log collector.
 */
public class LogEntry {

    private final String logType;
    private final LogLevel logLevel;
    private final String logMessage;
    private final String transactionId;
    private final long createTime;
    /**
     * Either null or a non-empty map, never an empty one.
     */
    private final Map<String, Object> userFields;

    private LogEntry(Builder builder) {
        this.logType = builder.logType;
        this.logLevel = builder.logLevel;
        this.logMessage = builder.logMessage;
        this.transactionId = UUID.randomUUID().toString();
        // Time of the build, not of the builder's creation, in epoch milliseconds.
        this.createTime = System.currentTimeMillis();
        this.userFields = builder.userFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getLogType() {
        return logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Null when the entry carries no fields.
     */
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public static class Builder {
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.INFO;
        private String logMessage = "";
        private Map<String, Object> userFields;

        public Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setUserFields(Map<String, ?> fields) {
            // Fields merge across calls: later keys overwrite earlier ones, and null or empty maps
            // are ignored. Values are copied into the builder's own map, so later changes to the
            // caller's map do not reach the entry.
            if (fields != null && !fields.isEmpty()) {
                if (userFields == null) {
                    userFields = new HashMap<>();
                }
                userFields.putAll(fields);
            }
            return this;
        }

        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
