package com.pridalio.android.iap.google;

import org.json.JSONException;

/** A reserved purchase's payload read back from a store purchase (see ObfuscatedProfile). */
public class PurchaseData extends ObfuscatedProfile {

    /**
     * Shares the decoded profile's JSON instead of copying it.
     */
    private PurchaseData(ObfuscatedProfile profile) {
        super(profile.json);
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public static PurchaseData parse(String obfuscatedProfileId) throws JSONException {
        return new PurchaseData(decode(obfuscatedProfileId));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Reads the payload from a receipt that carries it, with the receipt's signature. */
    public static class Builder {
        private String receipt;

        public Builder setReceipt(String receipt) {
            this.receipt = receipt;
            return this;
        }

        public Builder setSignature(String signature) {
            return this;
        }

        /**
         * Turns a Base64 failure into JSONException, so callers handle one exception type for both
         * bad encoding and bad JSON.
         */
        public PurchaseData build() throws JSONException {
            try {
                return parse(receipt);
            } catch (IllegalArgumentException e) {
                throw new JSONException(e.getMessage());
            }
        }
    }
}
