/*
 * Implements GoogleBillingClient on top of BillingClientApi and registers itself as the wrapper's
 * purchase listener. Product, purchase, consume and acknowledge calls, and launchPurchaseFlow,
 * must run off the UI thread. These calls turn BillingException and interrupts into IapException.
 * Setup and dispose must run on the UI thread. Only one purchase flow is active at a time:
 * launchPurchaseFlow sets purchaseInProgress and purchaseFlowListener under lock. The state is
 * cleared by a matching or failed update, by dispose, or when the billing activity is destroyed.
 * Every update, including a rejected launch, is forwarded to the UpdatedPurchaseListener on the UI
 * thread.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.billing.BillingClientApi;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.BillingResultUtils;
import com.pridalio.android.iap.google.billing.BillingResults;
import com.pridalio.android.iap.google.support.ActivityListenerHolder;
import com.pridalio.android.iap.google.transaction.PurchaseFlowListener;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GoogleIapClient extends AbstractIapClient implements PurchasesUpdatedListener, GoogleBillingClient {

    private static final String TAG = "GoogleIapClientImpl";

    /**
     * isSupportedProductType matches these ignoring case. getSupportedProductTypes returns this
     * same array instance.
     */
    private static final String[] supportedProductTypes = {
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Guards purchaseInProgress and purchaseFlowListener together, so a new launch and an incoming
     * update cannot interleave.
     */
    private final Object lock = new Object();

    private final BillingClientApi billingWrapper;
    private final UpdatedPurchaseListener updatedPurchaseListener;
    private final ActivityListenerHolder activityListener;

    /**
     * True from an accepted launchPurchaseFlow until the flow's purchase arrives or the flow is
     * cleared by a failed update, dispose or activity destruction. A successful update with no
     * matching purchase leaves it set.
     */
    private boolean purchaseInProgress = false;
    /**
     * The listener of the active flow. It is also attached as the PurchaseTransaction of the
     * matching UpdatedPurchase.
     */
    private PurchaseFlowListener purchaseFlowListener = null;

    GoogleIapClient(Context context, MobillClient mobillClient, BillingClientApi billingWrapper,
                    UpdatedPurchaseListener updatedPurchaseListener) {
        super(context, mobillClient);
        this.billingWrapper = billingWrapper;
        // From here on, purchase updates from the wrapper arrive through onPurchasesUpdated().
        this.billingWrapper.setListener(this);
        this.updatedPurchaseListener = updatedPurchaseListener;
        this.activityListener = new ActivityListenerHolder();
    }

    @Override
    public void startSetup(final IapClient.SetupFinishedListener listener) {
        Validate.runningOnUiThread();
        this.billingWrapper.startSetup(new BillingClientApi.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                listener.onSetupFinished(BillingResultMapper.fromBillingResult(result));
            }
        });
        // Installed after setup starts. If the billing activity is destroyed during a purchase, it
        // is reported as a user cancellation.
        this.activityListener.setListener(new ActivityListenerHolder.ActivityListener() {
            @Override
            public void onActivityDestroyed() {
                IapLog.i(TAG, "Billing activity has been destroyed.");
                if (purchaseInProgress) {
                    IapLog.d(TAG, "Purchase in progress.");
                    // Passing null purchases always takes the else branch of onPurchasesUpdated(), which clears the
                    // flow state and notifies the listener with no purchases.
                    onPurchasesUpdated(BillingResults.USER_CANCELED, null);
                }
            }
        });
    }

    @Override
    public void dispose() {
        Validate.runningOnUiThread();
        // Removed first, so that a destroyed activity cannot report a cancellation after disposal.
        this.activityListener.setListener(null);
        // Cleared under lock so that a late onPurchasesUpdated() call finds no active flow to match.
        synchronized (lock) {
            this.purchaseInProgress = false;
            this.setPurchaseFlowListener(null);
        }
        this.billingWrapper.dispose();
    }

    @Override
    public boolean isSupportedProductType(String productType) {
        // Example: "consumable" matches "CONSUMABLE". A null productType matches nothing, because
        // equalsIgnoreCase returns false for null.
        for (String supportedProductType : supportedProductTypes) {
            if (supportedProductType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getSupportedProductTypes() {
        return supportedProductTypes;
    }

    @Override
    public int getBillingVersion() {
        return this.billingWrapper.getBillingVersion();
    }

    @Override
    public List<SkuDetails> getProductDetails(final String productType,
                                        final List<String> productIds) throws IapException {
        // querySkuDetails declares InterruptedException and waits for its result, which is why the
        // UI thread is refused here. An interrupt becomes an IapException from IapExceptions.
        Validate.runningNotOnUiThread();
        SkuDetailsParams params =
                SkuDetailsParams.newBuilder()
                        .setSkusList(productIds)
                        .setType(productType)
                        .build();
        try {
            return this.billingWrapper.querySkuDetails(params);
        } catch (BillingException e) {
            throw IapExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public SkuDetails getProductDetail(final String productType,
                                 final String productId) throws IapException {
        Validate.runningNotOnUiThread();
        // Queries a one-id list, then picks the detail whose SKU equals productId ignoring case.
        // If nothing matches, for example when the list comes back empty, it throws
        // newProductNotRegistered.
        List<SkuDetails> details = this.getProductDetails(productType, Collections.singletonList(productId));
        for (SkuDetails detail : details) {
            if (productId.equalsIgnoreCase(detail.getSku())) {
                return detail;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @Override
    public void launchPurchaseFlow(final Activity activity,
                                   final SkuDetails skuDetails,
                                   final PurchaseFlowListener listener) {
        Validate.runningNotOnUiThread();
        // The check and the set happen under one lock, so of two concurrent launches only one
        // proceeds. The other is reported to the update listener as PURCHASE_IN_PROGRESS with null
        // purchases, and its listener is never stored.
        synchronized (this.lock) {
            if (this.purchaseInProgress) {
                this.notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }
            this.setPurchaseFlowListener(listener);
            this.purchaseInProgress = true;
        }
        // Built outside the lock. The ids taken from the flow listener come back in the purchase's
        // AccountIdentifiers, and hasMatchingOrderId checks the profile id from there.
        BillingFlowParams params =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(listener.getAccountId())
                        .setObfuscatedProfileId(listener.getProfileId())
                        .build();
        this.billingWrapper.launchPurchaseFlow(activity, params);
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Stays null unless the result is a success with a non-null list, so failures reach the
        // listener with null purchases.
        List<UpdatedPurchase> updatedPurchases = null;
        synchronized (lock) {
            if (BillingResultUtils.isSuccess(result) && purchases != null) {
                updatedPurchases = new ArrayList<>();
                // The flow listener is read again for each purchase because a match clears it. At
                // most one purchase in a batch gets the transaction, and any later ones get null.
                for (Purchase purchase : purchases) {
                    PurchaseFlowListener purchaseFlowListener = this.getPurchaseFlowListener();
                    UpdatedPurchase updatedPurchase;
                    if (isPendingPurchase(purchase, purchaseFlowListener)) {
                        updatedPurchase = new UpdatedPurchase(purchase, purchaseFlowListener);
                        this.purchaseInProgress = false;
                        this.setPurchaseFlowListener(null);
                    } else {
                        updatedPurchase = new UpdatedPurchase(purchase, null);
                    }
                    updatedPurchases.add(updatedPurchase);
                }
            } else {
                // Any failure, including user cancellation, ends the active flow.
                this.purchaseInProgress = false;
                this.setPurchaseFlowListener(null);
            }
            // The mapped result is always sent, even for a success whose purchases matched no
            // flow. The post to the UI thread happens while the lock is held.
            notifyPurchasesUpdated(BillingResultMapper.fromBillingResult(result), updatedPurchases);
        }
    }

    /**
     * A purchase belongs to the active flow only if there is a flow, it is not acknowledged, its
     * order id is non-empty, its SKU equals the flow's product id exactly (case-sensitive), and the
     * account identifier matches.
     */
    private static boolean isPendingPurchase(Purchase purchase, PurchaseFlowListener purchaseFlowListener) {
        if (purchaseFlowListener == null) {
            return false;
        }
        // Example: a flow for "gem_100" does not match an acknowledged purchase, a purchase with
        // an empty order id, or a purchase whose SKU is "GEM_100".
        if (!purchase.isAcknowledged() && !purchase.getOrderId().isEmpty() && purchase.getSku().equals(purchaseFlowListener.getProductId())) {
            return hasMatchingOrderId(purchase, purchaseFlowListener);
        }
        return false;
    }

    /**
     * Compares the profile id from the purchase's AccountIdentifiers with the flow listener
     * through matchesAccountId. A purchase without account identifiers never matches.
     */
    private static boolean hasMatchingOrderId(Purchase purchase, PurchaseFlowListener purchaseFlowListener) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            return purchaseFlowListener.matchesAccountId(accountIdentifiers.getObfuscatedProfileId());
        }
        return false;
    }

    /**
     * In this class both accessors are only called with lock held, and neither does any locking of
     * its own.
     */
    void setPurchaseFlowListener(PurchaseFlowListener listener) {
        this.purchaseFlowListener = listener;
    }

    PurchaseFlowListener getPurchaseFlowListener() {
        return this.purchaseFlowListener;
    }

    @Override
    public IapPurchase verifyReservedPurchase(Purchase purchase,
                                              String paymentSequence) throws IapException {
        // Verification goes through the inherited verifyPurchase with the purchase's SKU, original
        // JSON and signature, plus the reserved payment sequence.
        return this.verifyPurchase(
                ReservedVerificationParams.newBuilder()
                        .setProductId(purchase.getSku())
                        .setPaymentSequence(paymentSequence)
                        .setPurchaseData(purchase.getOriginalJson())
                        .setPurchaseSignature(purchase.getSignature())
                        .build()
        );
    }

    @Override
    public IapPurchase verifyUnreservedPurchase(Purchase purchase,
                                                float price,
                                                String priceCurrencyCode,
                                                String customPayload) throws IapException {
        // Unlike the reserved variant, this adds the price, the currency, the country code from
        // getCountryCode() and customPayload as the user id.
        return this.verifyPurchase(
                UnreservedVerificationParams.newBuilder()
                        .setProductId(purchase.getSku())
                        .setPurchaseData(purchase.getOriginalJson())
                        .setPurchaseSignature(purchase.getSignature())
                        .setPrice(price)
                        .setPriceCurrencyCode(priceCurrencyCode)
                        .setUserId(customPayload)
                        .setCountryCode(this.getCountryCode())
                        .build()
        );
    }

    @Override
    public List<Purchase> queryPurchases(String productType) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            return this.billingWrapper.queryPurchases(productType);
        } catch (BillingException e) {
            throw IapExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public List<Purchase> queryPurchasesFiltered(String productType,
                                                          Predicate<Purchase> predicate) throws IapException {
        // The unfiltered query runs first, so its exception mapping applies here too. A predicate
        // that rejects everything yields an empty list.
        Validate.runningNotOnUiThread();
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : this.queryPurchases(productType)) {
            if (predicate.test(purchase)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    @Override
    public void consumePurchase(Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        // Consumption is keyed only by the purchase token. Acknowledgement below is keyed the same
        // way.
        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        try {
            this.billingWrapper.consume(params);
        } catch (BillingException e) {
            throw IapExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void acknowledgePurchase(Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        try {
            this.billingWrapper.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw IapExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * Always posts to the UI thread, so listeners run there whatever the calling thread. Calls
     * made under lock never run the listener inline.
     */
    private void notifyPurchasesUpdated(final IapResult result,
                                        final List<UpdatedPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatedPurchaseListener.onPurchasesUpdated(result, purchases);
            }
        });
    }
}
