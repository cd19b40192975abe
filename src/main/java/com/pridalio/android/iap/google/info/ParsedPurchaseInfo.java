/*
 * Represents a reserved purchase built from its payload, with the two trailing ReservedTransaction
 * values left null.
 */
package com.pridalio.android.iap.google.info;

import com.pridalio.android.iap.google.transaction.ReservedTransaction;

/** A reserved purchase recognised from the payload it carries. */
public class ParsedPurchaseInfo extends ReservedTransaction {

    ParsedPurchaseInfo(String productType, String paymentSeq, String productId) {
        super(productType, paymentSeq, productId, null, null);
    }
}
