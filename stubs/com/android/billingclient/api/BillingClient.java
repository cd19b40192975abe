/*
 * Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing, not on Maven
 * Central). It answers unpaid: it connects, gives the details of the requested products from its
 * catalogue (skus.json), lists no owned purchases and ends every purchase flow without a purchase
 * (user cancelled). Only a test's own call (BillingClientImpl.holdPurchase, holdPromoPurchase,
 * payNextPurchase) makes it hold a purchase. Called members only.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class BillingClient {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The context and enablePendingPurchases are ignored, and a missing listener is accepted
         * here, unlike Play Billing 3.x, whose build throws IllegalArgumentException when pending
         * purchases are not enabled or no listener is set.
         */
        public BillingClient build() {
            return new BillingClientImpl(listener);
        }
    }
}
