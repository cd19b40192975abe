/*
 * Start settings built through a builder that writes straight into the instance it will return.
 * GamebaseCore.initialize puts appId, appVersion and storeCode into the launching request, saves
 * zoneType in preferences and uses serverApiVersion as the request's API version.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the game starts the SDK with: its app id and version on the Gamebase console, the store it
 * sells through and the server zone.
 */
public class GamebaseConfiguration extends ValueObject {

    private final String appId;
    private final String appVersion;
    private final String storeCode;
    /**
     * The one mutable field; it stays "real" unless the builder stores another value, and any
     * text, null included, is accepted.
     */
    private String zoneType = "real";
    /**
     * The same for every configuration, and no builder method sets it.
     */
    private final String serverApiVersion = "v1.0";

    private GamebaseConfiguration(String appId, String appVersion, String storeCode) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.storeCode = storeCode;
    }

    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(new GamebaseConfiguration(appId, appVersion, storeCode));
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public static class Builder {
        private final GamebaseConfiguration configuration;

        private Builder(GamebaseConfiguration configuration) {
            this.configuration = configuration;
        }

        /** "alpha", "beta" or "real" (the default). */
        public Builder setZoneType(String zoneType) {
            configuration.zoneType = zoneType;
            return this;
        }

        public GamebaseConfiguration build() {
            // Returns the very object the builder writes to, so calling setZoneType after build
            // still changes the built configuration.
            return configuration;
        }
    }
}
