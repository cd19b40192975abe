/*
 * Purchase source giving a raw receipt, its signature and its product type.
 */
package com.pridalio.android.iap.google.source;

/** A receipt that carries a reserved purchase's payload. */
public interface ReceiptSource extends PurchaseSource {

    String getReceipt();

    String getSignature();

    String getProductType();
}
