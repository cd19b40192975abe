/*
 * Presents a verified store purchase by forwarding each getter to the wrapped IapPurchase, adding
 * only the Gamebase payload held alongside it.
 */
package com.pridalio.android.toastgb.iap;

import com.pridalio.android.iap.IapPurchase;

/** A purchase verified by the IAP server, with the Gamebase payload of the request that made it. */
public class ToastGbIapPurchase {

    private final IapPurchase purchase;
    /**
     * Null when the purchase was not reported in answer to a purchase request, as
     * ToastGbIapPurchaseResult builds it.
     */
    private final String gamebasePayload;

    ToastGbIapPurchase(IapPurchase purchase, String gamebasePayload) {
        this.purchase = purchase;
        this.gamebasePayload = gamebasePayload;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    public String getProductSequence() {
        // Exposed as getProductSequence while the wrapped getter is getProductSeq; the value
        // passes through unchanged.
        return purchase.getProductSeq();
    }

    public String getProductId() {
        return purchase.getProductId();
    }

    public String getProductType() {
        return purchase.getProductType();
    }

    public float getPrice() {
        // Forwarded unchanged from the wrapped purchase; unlike ToastGbIapProduct.getPrice, no
        // conversion happens here.
        return purchase.getPrice();
    }

    public String getPriceCurrencyCode() {
        return purchase.getPriceCurrencyCode();
    }

    public String getPaymentSequence() {
        return purchase.getPaymentSequence();
    }

    public String getAccessToken() {
        return purchase.getAccessToken();
    }

    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    public String getOriginalPaymentId() {
        return purchase.getOriginalPaymentId();
    }

    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    public long getPurchaseTime() {
        // Both times are forwarded as the wrapped purchase's long values, with no unit change
        // here.
        return purchase.getPurchaseTime();
    }

    public long getExpiryTime() {
        return purchase.getExpiryTime();
    }

    public String getUserId() {
        return purchase.getUserId();
    }

    public String getPurchaseType() {
        return purchase.getPurchaseType();
    }

    @Override
    public String toString() {
        return purchase.toString();
    }
}
