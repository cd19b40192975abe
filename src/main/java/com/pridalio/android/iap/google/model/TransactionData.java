/*
 * Immutable value holding a purchase's product type, price in micros, currency and user id,
 * exposed through ProductSource so it can stand wherever a PurchaseSource is expected.
 */
package com.pridalio.android.iap.google.model;

import com.pridalio.android.iap.google.source.ProductSource;

/** A purchase's product type and price with the id of the user it was made for. */
public class TransactionData implements ProductSource {

    private final String productType;
    /**
     * Millionths of a currency unit, so 1990000 is 1.99.
     */
    private final long priceMicros;
    private final String currency;
    private final String userId;

    /**
     * Protected, so instances come from subclasses or this package, and no argument is checked.
     */
    protected TransactionData(String productType, long priceMicros, String currency, String userId) {
        this.productType = productType;
        this.priceMicros = priceMicros;
        this.currency = currency;
        this.userId = userId;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    /** The user id, which the unreserved verification sends as the purchase's user. */
    @Override
    public String getToken() {
        return userId;
    }

    @Override
    public long getPriceAmountMicros() {
        return priceMicros;
    }

    @Override
    public String getPriceCurrencyCode() {
        return currency;
    }
}
