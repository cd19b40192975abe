/*
 * Wraps a server product and, when that product also carries store details, reads its price and
 * localized texts from them; otherwise those getters give zero or null.
 */
package com.pridalio.android.toastgb.iap;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;

/**
 * A product of the IAP server; one the store also sells carries the store's price and texts, one it
 * does not sell has no price.
 */
public class ToastGbIapProduct {

    private final IapProduct product;
    private final IapProductDetails details;

    ToastGbIapProduct(IapProduct product) {
        this.product = product;
        // The details are the same object seen through its richer type, so nothing is copied; a
        // plain IapProduct leaves this null and every store getter below falls back.
        this.details = product instanceof IapProductDetails ? (IapProductDetails) product : null;
    }

    public String getProductSeq() {
        return product.getProductSequence();
    }

    public String getProductId() {
        return product.getProductId();
    }

    public String getProductType() {
        return product.getProductType();
    }

    public String getProductName() {
        return product.getProductName();
    }

    public boolean isActive() {
        return product.isActivated();
    }

    public float getPrice() {
        // Converts micros to units in float, so 1990000 micros gives 1.99. A product without
        // details reports 0, so a null from getLocalizedPrice is what tells whether the store
        // priced it at all.
        return details != null ? details.getPriceAmountMicros() / 1000000f : 0f;
    }

    public String getCurrency() {
        return details != null ? details.getPriceCurrencyCode() : null;
    }

    public String getLocalizedPrice() {
        return details != null ? details.getLocalizedPrice() : null;
    }

    public String getLocalizedTitle() {
        return details != null ? details.getLocalizedTitle() : null;
    }

    public String getLocalizedDescription() {
        return details != null ? details.getLocalizedDescription() : null;
    }

    @Override
    public String toString() {
        return product.toString();
    }
}
