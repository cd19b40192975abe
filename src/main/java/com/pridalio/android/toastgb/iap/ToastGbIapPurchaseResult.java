/*
 * Turns a store-reported purchase result into the public result type, keeping its code, message
 * and cause.
 */
package com.pridalio.android.toastgb.iap;

import com.pridalio.android.iap.IapPurchaseResult;

/** A purchase the store reported outside a purchase request, with its result. */
public class ToastGbIapPurchaseResult extends ToastGbIapResult {

    private final ToastGbIapPurchase purchase;

    ToastGbIapPurchaseResult(IapPurchaseResult result) {
        super(result.getResult());
        // No Gamebase payload exists outside a request, hence null; a result without a purchase
        // gives a null purchase.
        this.purchase = result.getPurchase() != null ? new ToastGbIapPurchase(result.getPurchase(), null) : null;
    }

    public ToastGbIapPurchase getPurchase() {
        return purchase;
    }
}
