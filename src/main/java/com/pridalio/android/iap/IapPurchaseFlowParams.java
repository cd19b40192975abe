/*
 * Carries what one purchase flow needs: the product id, an optional developer payload and extra
 * strings, all filled in through the Builder. Fields that are never set stay null.
 */
package com.pridalio.android.iap;

import java.util.Map;

public class IapPurchaseFlowParams {

    private String productId;
    private String developerPayload;
    private Map<String, String> extras;

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** Sent with the reservation as the presented price and other extras. */
    public Map<String, String> getExtras() {
        return extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "IapPurchaseFlowParams{productId=" + productId + ", developerPayload=" + developerPayload
                + ", extras=" + extras + "}";
    }

    /**
     * Wraps a single params object, and build returns that same object, so setters called after
     * build still change it. The extras map is kept by reference, not copied.
     */
    public static class Builder {
        private final IapPurchaseFlowParams params = new IapPurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public Builder setExtras(Map<String, String> extras) {
            params.extras = extras;
            return this;
        }

        public IapPurchaseFlowParams build() {
            return params;
        }
    }
}
