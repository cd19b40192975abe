/*
 * Declares the Play Billing side of the IAP client: product lookup, the purchase flow, purchase
 * queries, consume, acknowledge and server verification of a Purchase. GoogleBillingClientBuilder
 * checks its three inputs in build(), then joins a MobillClient for the app's package and a
 * BillingClientApi wrapper into a GoogleIapClient. Purchase updates reach the caller through
 * UpdatedPurchaseListener as a list of UpdatedPurchase objects. Each one pairs a Purchase with the
 * transaction it completed, if any.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingClientApi;
import com.pridalio.android.iap.google.transaction.PurchaseFlowListener;
import com.pridalio.android.iap.google.transaction.PurchaseTransaction;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface GoogleBillingClient extends IapClient {

    int getBillingVersion();

    SkuDetails getProductDetail(String productType, String productId) throws IapException;

    /**
     * Sends the purchase with the caller's price, currency and user id for verification. The
     * reserved variant below sends a payment sequence instead of these values.
     */
    IapPurchase verifyUnreservedPurchase(Purchase purchase, float price, String priceCurrencyCode, String userId) throws IapException;

    IapPurchase verifyReservedPurchase(Purchase purchase, String paymentSequence) throws IapException;

    List<Purchase> queryPurchases(String productType) throws IapException;

    /**
     * Runs the same query as queryPurchases and keeps, in their original order, only the purchases
     * the filter accepts.
     */
    List<Purchase> queryPurchasesFiltered(String productType, Predicate<Purchase> filter) throws IapException;

    List<SkuDetails> getProductDetails(String productType, List<String> idList) throws IapException;

    void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseFlowListener listener) throws IapException;

    void consumePurchase(Purchase purchase) throws IapException;

    void acknowledgePurchase(Purchase purchase) throws IapException;

    /**
     * All three setters must be called before build(), because it rejects a missing or empty app
     * key, a null zone and a null listener.
     */
    final class GoogleBillingClientBuilder {

        private final Context context;

        private String appKey;
        private ServiceZone serviceZone;
        private UpdatedPurchaseListener updatedPurchaseListener;

        GoogleBillingClientBuilder(final Context context) {
            this.context = context;
        }

        GoogleBillingClientBuilder setAppKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }

        GoogleBillingClientBuilder setServiceZone(final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        GoogleBillingClientBuilder setUpdatedPurchaseListener(UpdatedPurchaseListener listener) {
            this.updatedPurchaseListener = listener;
            return this;
        }

        /**
         * The context supplies the package name for the MobillClient and is also handed to the
         * billing wrapper and to the resulting client.
         */
        GoogleBillingClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(updatedPurchaseListener, "Purchase updated listener cannot be null.");

            // Create the mobill client
            MobillClient client = new MobillClient.Builder()
                    .setPackageName(context.getPackageName())
                    .setAppKey(appKey)
                    .setServiceZone(serviceZone)
                    .setStoreCode("GG")
                    .build();

            // Create the billing wrapper
            BillingClientApi api = new BillingClientApi.Builder(context).build();

            // Create the google billing client
            return new GoogleIapClient(
                    context,
                    client,
                    api,
                    updatedPurchaseListener
            );
        }
    }

    /**
     * GoogleIapClient sets the transaction only when the purchase matches the purchase flow in
     * progress, and leaves it null otherwise.
     */
    final class UpdatedPurchase {

        private final Purchase purchase;
        private final PurchaseTransaction transaction;

        UpdatedPurchase(Purchase purchase, PurchaseTransaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        public Purchase getPurchase() {
            return this.purchase;
        }

        public PurchaseTransaction getTransaction() {
            return this.transaction;
        }

        /**
         * putOpt skips null values, so a purchase without a transaction serialises with only the
         * Purchase key.
         */
        JSONObject toJsonObject() throws JSONException {
            return new JSONObject()
                    .putOpt("Transaction", this.transaction)
                    .putOpt("Purchase", this.purchase);
        }

        /**
         * Returns null instead of throwing when the JSON cannot be built. The pretty variant below
         * does the same with two-space indentation.
         */
        String toJsonString() {
            try {
                return this.toJsonObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        String toPrettyJsonString() {
            try {
                return this.toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String toString() {
            // If the JSON cannot be built, the text reads "UpdatedPurchase: null".
            return "UpdatedPurchase: " + this.toPrettyJsonString();
        }
    }

    interface UpdatedPurchaseListener {
        /**
         * GoogleIapClient calls this on the UI thread. purchases is null after a failed or
         * cancelled update, or when a flow was already in progress.
         */
        void onPurchasesUpdated(IapResult result, List<UpdatedPurchase> purchases);
    }
}
