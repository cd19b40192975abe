package com.pridalio.android.iap.google.transaction;

import com.pridalio.android.iap.google.info.PurchaseInfo;

/** The transaction of a purchase flow, handed on with the purchase that completed it. */
public interface PurchaseTransaction extends PurchaseInfo {
}
