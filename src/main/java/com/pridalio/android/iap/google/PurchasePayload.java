/*
 * Builds the payload that travels with a purchase flow and encodes it to Base64 through toString.
 */
package com.pridalio.android.iap.google;

import org.json.JSONException;
import org.json.JSONObject;

/** The payload of a reserved purchase flow (see ObfuscatedProfile). */
public class PurchasePayload extends ObfuscatedProfile {

    private PurchasePayload(JSONObject json) {
        super(json);
    }

    /** The encoded form, given to the store as obfuscated profile id. */
    @Override
    public String toString() {
        // String concatenation and logging therefore show the Base64 text, not the JSON.
        return encode();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;
        private String paymentSeq;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public PurchasePayload build() throws JSONException {
            // JSONObject.put with a null value removes the key, so an unset field is left out and
            // reads back as an empty string.
            return new PurchasePayload(new JSONObject().put("productType", productType).put("paymentSeq", paymentSeq));
        }
    }
}
