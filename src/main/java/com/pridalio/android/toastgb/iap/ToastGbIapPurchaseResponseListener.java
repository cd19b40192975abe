/*
 * Callback for one purchase request, with the store, its result and the purchase.
 */
package com.pridalio.android.toastgb.iap;

public interface ToastGbIapPurchaseResponseListener {

    void onPurchaseResponse(String storeCode, ToastGbIapResult result, ToastGbIapPurchase purchase);
}
