/*
 * Small store helpers: whether a purchase is in the purchased state, and the store's product type
 * for an IAP one.
 */
package com.pridalio.android.iap.google.util;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.google.converter.ProductConverter;

public final class PurchaseUtils {

    /** Purchase state 1 is PURCHASED; anything else (PENDING) is not. */
    public static boolean isPurchased(Purchase purchase) {
        return purchase.getPurchaseState() == 1;
    }

    public static String toBillingType(String productType) {
        // Delegates entirely to ProductConverter.
        return ProductConverter.toBillingProductType(productType);
    }

    private PurchaseUtils() {
    }
}
