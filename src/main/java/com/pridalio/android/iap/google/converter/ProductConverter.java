/*
 * Maps server product data onto the Google billing library's terms.
 */
package com.pridalio.android.iap.google.converter;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;

public final class ProductConverter {

    /** CONSUMABLE is an in-app product ("inapp"); the auto-renewable types are subscriptions ("subs"). */
    public static String toBillingProductType(String productType) {
        // Any other value, including null or an unknown name, maps to subs: "consumable" gives
        // inapp and AUTO_RENEWABLE gives subs.
        return "CONSUMABLE".equalsIgnoreCase(productType) ? "inapp" : "subs";
    }

    public static IapProductDetails toProductDetails(IapProduct product, SkuDetails details) {
        // getPrice is the store's formatted price string, and it becomes the localized price.
        return new IapProductDetails(product, details.getPriceAmountMicros(), details.getPriceCurrencyCode(),
                details.getPrice(), details.getTitle(), details.getDescription());
    }

    private ProductConverter() {
    }
}
