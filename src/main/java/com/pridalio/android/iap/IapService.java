/*
 * Declares the asynchronous face of a store's IAP. Each query takes an Activity and answers
 * through a listener instead of returning a value. launchPurchaseFlow answers nothing directly;
 * its outcome reaches a PurchasesUpdatedListener, such as the one IapConfiguration holds.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import java.util.List;

/** One store's in-app purchase service. Listeners are called on the UI thread. */
public interface IapService {

    void startSetup(SetupFinishedListener listener);

    void dispose();

    void setUserId(String userId);

    String getUserId();

    void queryProductDetails(Activity activity, ProductDetailsResponseListener listener);

    void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params);

    void queryConsumablePurchases(Activity activity, PurchasesResponseListener listener);

    void queryActivatedPurchases(Activity activity, PurchasesResponseListener listener);

    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }

    /** Hears the outcome of each purchase flow and each purchase the store reports. */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<IapPurchaseResult> purchaseResults);
    }

    interface ProductDetailsResponseListener {
        /**
         * Splits the products into those that come with store details and those reported as
         * invalid.
         */
        void onProductDetailsResponse(IapResult result, List<IapProductDetails> productDetails,
                                      List<IapProduct> invalidProducts);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }
}
