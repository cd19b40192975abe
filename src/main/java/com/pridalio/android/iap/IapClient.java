/*
 * Declares a store client that pairs the store's billing with the IAP server. Setup reports
 * through a listener. The product, reservation and purchase queries return their values directly
 * and report failure by IapException, which is the shape IapTask.call expects.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;

import java.util.List;
import java.util.Map;

/** A store client: the store's billing on one side, the IAP server on the other. */
public interface IapClient {

    Context getContext();

    String getAppKey();

    ServiceZone getServiceZone();

    String getStoreCode();

    void startSetup(SetupFinishedListener listener);

    void dispose();

    boolean isSupportedProductType(String productType);

    String[] getSupportedProductTypes();

    List<IapProduct> queryProducts() throws IapException;

    IapProduct queryCachedProduct(String productId) throws IapException;

    /**
     * Reserves a purchase of the given product for the user on the IAP server; the reservation it
     * returns carries the paymentSeq that names it.
     */
    IapReservation reservePurchase(IapProductDetails productDetails, String userId, String developerPayload,
                                   Map<String, String> presentedPrice) throws IapException;

    /**
     * Sets the status of the purchase named by its access token, the value
     * IapPurchase.getAccessToken gives.
     */
    void changePurchaseStatus(String accessToken, String status) throws IapException;

    List<IapPurchase> queryConsumablePurchases(String userId) throws IapException;

    List<IapPurchase> queryActivatedPurchases(String userId) throws IapException;

    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }
}
