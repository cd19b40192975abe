/*
 * Collects the optional parts of the contact URL through a builder and then holds them unchanged;
 * an untouched builder gives all three as null.
 */
package com.pridalio.android.gamebase.contact;

import java.util.Map;

/**
 * What the contact (customer service) URL carries besides the CS URL: the user's name, extra data
 * and a path or query appended to the CS URL. Each may be null.
 */
public class ContactConfiguration {

    private final String userName;
    private final Map<String, String> extraData;
    private final String additionalURL;

    /**
     * The builder's values are copied when build runs, but the extraData map itself is shared, so
     * later changes to that map show in the configuration.
     */
    private ContactConfiguration(Builder builder) {
        userName = builder.userName;
        extraData = builder.extraData;
        additionalURL = builder.additionalURL;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUserName() {
        return userName;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public static class Builder {
        private String userName;
        private Map<String, String> extraData;
        private String additionalURL;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setExtraData(Map<String, String> extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setAdditionalURL(String additionalURL) {
            this.additionalURL = additionalURL;
            return this;
        }

        /**
         * Each build makes a new object from the builder's current values, so one builder can
         * produce several configurations.
         */
        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
