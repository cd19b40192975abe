/*
 * Extends the logger configuration with a crash-reporter switch that ToastLogger.initialize reads.
 * Its own Builder is separate from the parent's and defaults the zone to REAL and crash reporting
 * to on. A build without setEnabledCrashReporter(false) therefore installs the crash handler.
 */
package com.pridalio.android.logger;

import com.pridalio.android.ServiceZone;

/**
 * The configuration of the app's own logger, {@link ToastLogger}.
 */
public class ToastLoggerConfiguration extends LoggerConfiguration {

    private final boolean enabledCrashReporter;

    /**
     * Private, so instances come only from newBuilder().build(). The app key is not checked here;
     * ToastLogger.initialize rejects a null or empty one.
     */
    private ToastLoggerConfiguration(String appKey, ServiceZone serviceZone, boolean enabledCrashReporter) {
        super(appKey, serviceZone);
        this.enabledCrashReporter = enabledCrashReporter;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private boolean enabledCrashReporter = true;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        public ToastLoggerConfiguration build() {
            return new ToastLoggerConfiguration(appKey, serviceZone, enabledCrashReporter);
        }
    }
}
