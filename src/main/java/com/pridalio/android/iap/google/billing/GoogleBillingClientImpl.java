/*
 * Adapts the Play billing library's BillingClient to BillingClientApi and connects lazily. Every
 * async operation hands a ResultCallback to executeWhenReady, which runs on the UI thread. It
 * reports SUCCESS when already connected, or else builds a new client, starts its connection and
 * passes the setup result on. Each operation callback first reports a failed setup or a null
 * client to its listener and only then calls the library. The blocking variants must run off the
 * UI thread: they feed their async twin's listener into a BlockingResult and wait on it with no
 * time limit. Purchase updates reach onPurchasesUpdated, which filters them and forwards them to
 * the caller's listener.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.List;

class GoogleBillingClientImpl implements PurchasesUpdatedListener, BillingClientApi {

    private final Context context;
    private PurchasesUpdatedListener listener;
    private BillingClient billingClient;
    /**
     * Set to true only by a successful setup, and reset by a service disconnect or by dispose;
     * while it is true, executeWhenReady skips connecting and reports SUCCESS.
     */
    private boolean connected;
    /**
     * Stays -1 until a setup attempt finishes, and is set back to -1 when the client is null or
     * the reflective read fails.
     */
    private int billingVersion = -1;

    /**
     * Routes to logDebug, which discards the message, so these calls produce no output.
     */
    static void log(String message) {
        logDebug(message);
    }

    private static void logDebug(String message) {
        // Debug logging is disabled.
    }

    GoogleBillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        // Keeps the application context rather than the context passed in, so the billing client
        // built later does not hold on to a caller's Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public int getBillingVersion() {
        return billingVersion;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        IapLog.i("GoogleBillingClientImpl", "Purchase updated.");

        // A successful update with a null or empty list is dropped. Failure results, such as a
        // user cancel, are forwarded even when there are no purchases.
        if (BillingResultUtils.isSuccess(result)) {
            if (purchases == null || purchases.isEmpty()) {
                return;
            }
        }

        // Reads the field into a local once, so a setListener call from another thread cannot null
        // it between the check and the call.
        final PurchasesUpdatedListener listener = this.listener;
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    @Override
    public void startSetup(final SetupListener setupListener) {
        logDebug("Starting setup.");
        // Must be called on the UI thread. If a connection already exists, setupListener receives
        // SUCCESS without reconnecting.
        Validate.runningOnUiThread();

        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                setupListener.onSetupFinished(result);
            }
        });
    }

    @Override
    public void dispose() {
        logDebug("Disposing the billing client.");
        Validate.runningOnUiThread();

        // Clearing the flag makes the next operation build and connect a new client instead of
        // using the ended one.
        connected = false;

        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public void setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, final BillingFlowParams params) {
        // Failures go to the purchases-updated listener with a null list. The outcome of a
        // launched flow arrives later in onPurchasesUpdated, because createBillingClient registers
        // this object as the client's listener.
        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) { // BillingClient connection was failed.
                    if (listener != null) {
                        listener.onPurchasesUpdated(result, null);
                    }
                    return;
                }

                if (billingClient == null) {
                    if (listener != null) {
                        // BILLING_CLIENT_NULL carries code 5, so the listener sees it as a
                        // failure.
                        listener.onPurchasesUpdated(BillingResults.BILLING_CLIENT_NULL, null);
                    }
                    return;
                }

                log("Launching in-app purchase flow. Replace old SKU? " + (params.getOldSku() != null));
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    @Override
    public List<SkuDetails> querySkuDetails(SkuDetailsParams params)
            throws BillingException, InterruptedException {
        // The connection work is posted to the UI thread, and this method blocks its thread until
        // the result arrives, so a caller on the UI thread would block the thread that has to
        // deliver the result.
        Validate.runningNotOnUiThread();

        final BlockingResult<List<SkuDetails>> blockingResult = new BlockingResult<>();

        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                blockingResult.setResult(billingResult, skuDetailsList);
            }
        });

        // A failure result is thrown by awaitResult as a BillingException carrying the library's
        // result. A success that comes with a null list throws NO_DATA instead.
        return castNonNull(blockingResult.awaitResult());
    }

    /**
     * Turns a null list into an exception, so callers of querySkuDetails never receive null.
     */
    private static List<SkuDetails> castNonNull(List<SkuDetails> skuDetailsList) throws BillingException {
        if (skuDetailsList == null) {
            throw new BillingException(BillingResults.NO_DATA);
        } else {
            return skuDetailsList;
        }
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) { // BillingClient connection was failed.
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingResults.BILLING_CLIENT_NULL, null);
                    return;
                }
                // The caller's listener is handed straight to the library, so on success it
                // receives the library's own result and list.
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    public List<Purchase> queryPurchases(String skuType)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<List<Purchase>> blockingResult = new BlockingResult<>();

        queryPurchasesAsync(skuType, new PurchasesListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result,
                                                 List<Purchase> purchases) {
                blockingResult.setResult(result, purchases);
            }
        });

        return castNonNullPurchases(blockingResult.awaitResult());
    }

    private static List<Purchase> castNonNullPurchases(List<Purchase> purchases) throws BillingException {
        if (purchases == null) {
            throw new BillingException(BillingResults.NO_DATA);
        } else {
            return purchases;
        }
    }

    @Override
    public void queryPurchasesAsync(final String skuType,
                                    final PurchasesListener listener) {
        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) { // BillingClient connection was failed.
                    listener.onQueryPurchasesResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingResults.BILLING_CLIENT_NULL,
                            null);
                    return;
                }

                // The library's queryPurchases returns at once, so the listener is called on the
                // UI thread before onResult returns.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                listener.onQueryPurchasesResponse(purchasesResult.getBillingResult(),
                        purchasesResult.getPurchasesList());
            }
        });
    }

    @Override
    public void consume(ConsumeParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<Object> blockingResult = new BlockingResult<>();

        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                blockingResult.setResult(result, null);
            }
        });
        // The stored value is always null; the call exists to block and to throw a
        // BillingException when consuming fails or setup fails.
        blockingResult.awaitResult();
    }

    @Override
    public void consumeAsync(final ConsumeParams params,
                             final ConsumeResponseListener listener) {
        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) { // BillingClient connection was failed.
                    // Failure responses still pass the purchase token as the second argument.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingResults.BILLING_CLIENT_NULL,
                            params.getPurchaseToken());
                    return;
                }
                billingClient.consumeAsync(params, listener);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<Object> blockingResult = new BlockingResult<>();

        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                blockingResult.setResult(result, null);
            }
        });
        // Returns nothing on success and throws a BillingException for a failed setup, a null
        // client or a failed acknowledgement.
        blockingResult.awaitResult();
    }

    @Override
    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params,
                                         final AcknowledgePurchaseResponseListener listener) {
        executeWhenReady(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) { // BillingClient connection was failed.
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResults.BILLING_CLIENT_NULL);
                    return;
                }
                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * Connects on demand and then runs the callback. Every step happens on the UI thread because
     * connectClient and createBillingClient check for it. A failed connection still reaches the
     * callback with the failure result, so each operation can report it to its own listener.
     */
    private void executeWhenReady(final ResultCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.onResult(BillingResults.SUCCESS);
                } else {
                    // Each reconnect goes through connectClient, which replaces billingClient with
                    // a new instance.
                    connectClient(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult result) {
                            log("Setup finished. Response code: " + result.getResponseCode());
                            if (BillingResultUtils.isSuccess(result)) {
                                connected = true;
                            }

                            // The version is read after every setup attempt, whether it succeeded
                            // or not, so getBillingVersion reflects the current client.
                            updateBillingVersion();

                            callback.onResult(result);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // A dropped service connection only clears the flag; the next
                            // operation then creates a new client and connects again.
                            connected = false;
                        }
                    });
                }
            }
        };

        UiThreadHelper.runOnUiThread(runnable);
    }

    private void connectClient(BillingClientStateListener listener) {
        Validate.runningOnUiThread();

        // Ends the previous connection before replacing the client, so the old instance is not
        // left connected.
        if (billingClient != null) {
            billingClient.endConnection();
        }

        logDebug("Creating billing client.");
        billingClient = createBillingClient();

        billingClient.startConnection(listener);
    }

    BillingClient createBillingClient() {
        Validate.runningOnUiThread();

        // Registering this object as the listener sends every purchase update through
        // onPurchasesUpdated, which filters it before it reaches the caller's listener.
        return BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Stores -1 when there is no client or any of the three reflection exceptions is thrown; the
     * stack trace is printed and the failure goes no further.
     */
    void updateBillingVersion() {
        int billingVersion;
        try {
            billingVersion = billingClient != null
                    ? BillingVersionReader.getBillingVersion(billingClient)
                    : -1;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            billingVersion = -1;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            billingVersion = -1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            billingVersion = -1;
        }
        logDebug("Billing version: " + billingVersion);
        this.billingVersion = billingVersion;
    }

    /**
     * Receives either SUCCESS, when already connected, or the result of the setup attempt.
     */
    private interface ResultCallback {
        void onResult(BillingResult result);
    }
}
