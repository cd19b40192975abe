/*
 * Price conversion and case-insensitive product type checks; a null product type matches none of
 * the checks.
 */
package com.pridalio.android.iap.util;

import com.pridalio.android.iap.IapProduct;

public final class IapHelper {

    public static float priceFloatValueOfMicros(long priceMicros) {
        // 1990000 micros give 1.99. A float holds only about seven significant digits, so large
        // amounts are rounded.
        return priceMicros / 1000000f;
    }

    public static boolean isConsumable(IapProduct product) {
        return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isAutoRenewable(IapProduct product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isConsumableAutoRenewable(IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    private IapHelper() {
    }
}
