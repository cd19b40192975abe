/*
 * Holds an unreserved purchase's product type, access token and price as fixed values set by
 * PurchaseInfoBuilder.Product. The access token is whatever the builder's token was, such as the
 * session's user id. The price is in millionths of the currency unit, and a price that was never
 * set reads as 0.
 */
package com.pridalio.android.iap.google.info;

import com.pridalio.android.iap.google.transaction.UnreservedTransaction;

/** A purchase without reservation, verified with its product's price and the user's token. */
public class ProductPurchaseInfo implements PurchaseInfo, UnreservedTransaction {

    private final String productType;
    private final String token;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    ProductPurchaseInfo(String productType, String token, long priceAmountMicros, String priceCurrencyCode) {
        this.productType = productType;
        this.token = token;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public long getPriceMicros() {
        return priceAmountMicros;
    }

    @Override
    public String getCurrency() {
        return priceCurrencyCode;
    }

    @Override
    public String getAccessToken() {
        return token;
    }
}
