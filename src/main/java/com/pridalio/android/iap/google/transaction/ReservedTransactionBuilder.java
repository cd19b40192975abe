/*
 * Builds a ReservedTransaction from a purchase payload plus product and account ids set through
 * chained setters.
 */
package com.pridalio.android.iap.google.transaction;

import com.pridalio.android.iap.google.PurchasePayload;

public class ReservedTransactionBuilder {

    private final PurchasePayload payload;
    private String productId;
    private String accountId;

    private ReservedTransactionBuilder(PurchasePayload payload) {
        this.payload = payload;
    }

    public static ReservedTransactionBuilder newBuilder(PurchasePayload payload) {
        return new ReservedTransactionBuilder(payload);
    }

    public ReservedTransactionBuilder setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public ReservedTransactionBuilder setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    /** The encoded payload becomes the flow's profile id. */
    public ReservedTransaction build() {
        // Product type and payment sequence are read from the payload at build time. Unset ids
        // stay null, and a null payload fails here rather than in newBuilder.
        return new ReservedTransaction(payload.getProductType(), payload.getPaymentSeq(), productId,
                accountId, payload.toString());
    }
}
