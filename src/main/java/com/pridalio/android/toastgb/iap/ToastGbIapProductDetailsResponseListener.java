/*
 * Callback for one store's product details request, with its result, the valid products and the
 * invalid ones.
 */
package com.pridalio.android.toastgb.iap;

import java.util.List;

public interface ToastGbIapProductDetailsResponseListener {

    void onProductDetailsResponse(String storeCode, ToastGbIapResult result, List<ToastGbIapProduct> products,
                                  List<ToastGbIapProduct> invalidProducts);
}
