/*
 * Declares a transaction that also reports its product type.
 */
package com.pridalio.android.iap.google.info;

import com.pridalio.android.iap.google.transaction.Transaction;

/** A transaction whose product type is known, so its purchase can be processed. */
public interface PurchaseInfo extends Transaction {

    String getProductType();
}
