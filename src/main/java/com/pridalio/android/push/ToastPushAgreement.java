/*
 * Immutable consent flags sent with a token registration and rebuilt from a server answer by
 * TokenInfo. The builder takes notification consent up front because it has no default.
 * Advertisement and night-advertisement consent default to false unless set. build copies the
 * three flags into a new object.
 */
package com.pridalio.android.push;

/**
 * The user's consent to notifications, advertisements and advertisements at night.
 */
public class ToastPushAgreement {

    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    /**
     * The flags are read straight from the builder; they are primitives, so changing the builder
     * afterwards does not affect an agreement already built.
     */
    private ToastPushAgreement(Builder builder) {
        allowNotifications = builder.allowNotifications;
        allowAdvertisements = builder.allowAdvertisements;
        allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    public boolean allowNotifications() {
        return allowNotifications;
    }

    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean allowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    @Override
    public String toString() {
        return "ToastPushAgreement{notifications=" + allowNotifications + ", advertisements="
                + allowAdvertisements + ", nightAdvertisements=" + allowNightAdvertisements + "}";
    }

    public static class Builder {
        /**
         * Final and without a setter, so notification consent is fixed by newBuilder.
         */
        private final boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        private Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        public Builder setAllowAdvertisements(boolean allow) {
            allowAdvertisements = allow;
            return this;
        }

        public Builder setAllowNightAdvertisements(boolean allow) {
            allowNightAdvertisements = allow;
            return this;
        }

        public ToastPushAgreement build() {
            return new ToastPushAgreement(this);
        }
    }
}
