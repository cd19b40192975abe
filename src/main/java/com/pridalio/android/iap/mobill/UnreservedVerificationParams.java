/*
 * Verification body for a purchase without reservation, adding price, currency, user id and
 * country code to the shared setters.
 */
package com.pridalio.android.iap.mobill;

/** Verification of a purchase without reservation: the price and the user come with it. */
public class UnreservedVerificationParams extends VerificationParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends VerificationParams.Builder<UnreservedVerificationParams, Builder> {
        Builder() {
            super(new UnreservedVerificationParams());
        }

        public Builder setPrice(float price) {
            // The float is widened to double, so 1.99f is sent as 1.9900000095367432. A NaN or
            // infinite price raises IllegalArgumentException.
            return put("price", (double) price);
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            return put("priceCurrencyCode", priceCurrencyCode);
        }

        public Builder setUserId(String userId) {
            return put("userId", userId);
        }

        public Builder setCountryCode(String countryCode) {
            return put("countryCode", countryCode);
        }
    }
}
