/*
 * Callback for purchases a store reports on its own, outside any request.
 */
package com.pridalio.android.toastgb.iap;

public interface ToastGbIapPurchaseUpdatedListener {

    void onPurchaseUpdated(String storeCode, ToastGbIapPurchaseResult purchaseResult);
}
