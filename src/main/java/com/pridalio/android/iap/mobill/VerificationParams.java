/*
 * Verification request body shared by the reserved and unreserved kinds: a JSONObject filled by a
 * self-typed builder, which MobillClient sends after adding packageName and storeCode.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

/** The body of a receipt verification request. */
public abstract class VerificationParams {

    final JSONObject body = new JSONObject();

    /** The setters shared by both kinds of verification; each puts one key of the body. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<P extends VerificationParams, B extends Builder<P, B>> {
        /**
         * The self type B lets shared setters return the subclass builder, so setProductId can be
         * followed by setPaymentSequence.
         */
        final P params;

        Builder(P params) {
            this.params = params;
        }

        /** JSONObject.put fails only for a NaN or infinite price. */
        B put(String key, Object value) {
            try {
                // putOpt skips a null value, so a null setter argument leaves any earlier value
                // for that key in place.
                params.body.putOpt(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return (B) this;
        }

        public B setProductId(String productId) {
            return put("productId", productId);
        }

        public B setPurchaseData(String purchaseData) {
            return put("purchaseData", purchaseData);
        }

        public B setPurchaseSignature(String purchaseSignature) {
            return put("purchaseSignature", purchaseSignature);
        }

        public P build() {
            // Always returns the same params instance, so setters called after build still change
            // it.
            return params;
        }
    }
}
