/*
 * Carries the arguments of one purchase request: the product to buy and two optional payloads, a
 * Gamebase one and a developer one, set through the Builder.
 */
package com.pridalio.android.toastgb.iap;

public class ToastGbIapPurchaseFlowParams {

    private String productId;
    private String gamebasePayload;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder fills one instance created up front, and build returns that instance itself.
         * Calls on the builder after build therefore still change it, and any field never set
         * stays null.
         */
        private final ToastGbIapPurchaseFlowParams params = new ToastGbIapPurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setGamebasePayload(String gamebasePayload) {
            params.gamebasePayload = gamebasePayload;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public ToastGbIapPurchaseFlowParams build() {
            return params;
        }
    }
}
