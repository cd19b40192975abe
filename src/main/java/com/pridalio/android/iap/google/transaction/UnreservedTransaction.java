/*
 * Verification target without reservation, carrying price in micros, currency and the user's
 * access token.
 */
package com.pridalio.android.iap.google.transaction;

/** A purchase verified without reservation: the price, currency and the user's token go with it. */
public interface UnreservedTransaction extends Transaction {

    long getPriceMicros();

    String getCurrency();

    String getAccessToken();
}
