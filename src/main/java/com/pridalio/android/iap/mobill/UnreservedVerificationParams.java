package com.pridalio.android.iap.mobill;

/** Verification of a purchase without reservation: the price and the user come with it. */
public class UnreservedVerificationParams extends VerificationParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final UnreservedVerificationParams params = new UnreservedVerificationParams();

        public Builder setProductId(String productId) {
            params.put("productId", productId);
            return this;
        }

        public Builder setPurchaseData(String purchaseData) {
            params.put("purchaseData", purchaseData);
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            params.put("purchaseSignature", purchaseSignature);
            return this;
        }

        public Builder setPrice(float price) {
            params.put("price", (double) price);
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            params.put("priceCurrencyCode", priceCurrencyCode);
            return this;
        }

        public Builder setUserId(String userId) {
            params.put("userId", userId);
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            params.put("countryCode", countryCode);
            return this;
        }

        public UnreservedVerificationParams build() {
            return params;
        }
    }
}
