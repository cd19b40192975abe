/*
 * Immutable record of one reserved purchase flow, holding product type, payment sequence, and
 * product, account and profile ids. Purchases are matched to it by profile id alone, and toString
 * leaves out both the account id and the profile id.
 */
package com.pridalio.android.iap.google.transaction;

/** A purchase reserved on the IAP server under a payment sequence. */
public class ReservedTransaction implements PurchaseFlowListener {

    private final String productType;
    private final String paymentSeq;
    private final String productId;
    private final String accountId;
    /**
     * Set to payload.toString() when made by ReservedTransactionBuilder; matchesAccountId compares
     * purchases against this value.
     */
    private final String profileId;

    protected ReservedTransaction(String productType, String paymentSeq, String productId,
                                  String accountId, String profileId) {
        this.productType = productType;
        this.paymentSeq = paymentSeq;
        this.productId = productId;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getProfileId() {
        return profileId;
    }

    @Override
    public boolean matchesAccountId(String purchaseProfileId) {
        // Compares the profile id, not the account id, and a null profile id matches nothing. For
        // example, profile "p" matches "p" but not null or "P".
        return profileId != null && profileId.equals(purchaseProfileId);
    }

    @Override
    public String toString() {
        return "ReservedTransaction{productId=" + productId + ", productType=" + productType
                + ", paymentSeq=" + paymentSeq + "}";
    }
}
