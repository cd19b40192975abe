/*
 * Callback for a purchases query of one store, with the result and the purchases found.
 */
package com.pridalio.android.toastgb.iap;

import java.util.List;

public interface ToastGbIapPurchasesResponseListener {

    void onPurchasesResponse(String storeCode, ToastGbIapResult result, List<ToastGbIapPurchase> purchases);
}
