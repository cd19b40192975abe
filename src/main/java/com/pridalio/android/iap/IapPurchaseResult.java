/*
 * Pairs the outcome of one purchase with the verified purchase, if there is one; success and code
 * come from the wrapped result, which must be non-null for them to work.
 */
package com.pridalio.android.iap;

public class IapPurchaseResult {

    private final IapResult result;
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapPurchaseResult(IapResult result) {
        this(result, null);
    }

    /**
     * Keeps only the exception's result, so the purchase is null.
     */
    public IapPurchaseResult(IapException exception) {
        this(exception.getResult(), null);
    }

    public IapResult getResult() {
        return result;
    }

    /** Null unless the purchase was verified. */
    public IapPurchase getPurchase() {
        return purchase;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public int getCode() {
        return result.getCode();
    }

    @Override
    public String toString() {
        return "IapPurchaseResult{" + result + ", purchase=" + purchase + "}";
    }
}
