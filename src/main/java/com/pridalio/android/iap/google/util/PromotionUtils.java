/*
 * Tells promo-code redemptions apart by an absent order id, checking either an IapPurchase or a
 * store Purchase.
 */
package com.pridalio.android.iap.google.util;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapPurchase;

/** A promo code redemption has no order id (payment id). */
public final class PromotionUtils {

    public static boolean isPromotion(IapPurchase purchase) {
        // Null and empty both count as a promotion here; the store version below tests emptiness
        // only.
        return purchase.getPaymentId() == null || purchase.getPaymentId().isEmpty();
    }

    public static boolean isPromotion(Purchase purchase) {
        return purchase.getOrderId().isEmpty();
    }

    private PromotionUtils() {
    }
}
