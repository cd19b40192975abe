/*
 * Purchase source that carries the product type, price in micros, currency and a user token.
 */
package com.pridalio.android.iap.google.source;

/** A purchase's product type, price and the token of its user. */
public interface ProductSource extends PurchaseSource {

    String getProductType();

    String getToken();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
