package com.pridalio.android.iap.google.source;

/** Where the facts for verifying a purchase that came without a flow are found. */
public interface PurchaseSource {
}
