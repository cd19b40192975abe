/*
 * Holds the immutable app key and service zone that a Logger writes into each entry as projectName
 * and serviceZone. The nested Builder defaults the zone to REAL, leaves the app key null until it
 * is set, and does no validation in build.
 */
package com.pridalio.android.logger;

import com.pridalio.android.ServiceZone;

/**
 * The project (app key) and service zone that a logger's entries go to.
 */
public class LoggerConfiguration {

    private final String appKey;
    private final ServiceZone serviceZone;

    /**
     * Package-private, so outside code creates instances through Builder or a subclass.
     */
    LoggerConfiguration(String appKey, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.serviceZone = serviceZone;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(appKey, serviceZone);
        }
    }
}
