/*
 * Implements the Google IAP service by running tasks from GoogleIapTaskFactory against one
 * GoogleBillingClient. The constructor creates that client with this object as its purchase update
 * listener. Most operations run on a lazily created IapTaskExecutor, and their results are posted
 * to the UI thread before they reach the caller's listeners. The current GoogleUser, set through
 * setUserId, is passed into each task. Login runs only after setup has finished, either from the
 * setup callback or from a later setUserId. dispose stops the executor, disposes the billing
 * client and clears the user, the listener and the setup state.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.BiConsumer;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.google.logging.EventLogger;
import com.pridalio.android.iap.google.task.GoogleIapTaskFactory;
import com.pridalio.android.indicator.IndicatorSender;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

class GoogleIapServiceImpl extends GoogleIapService implements GoogleBillingClient.UpdatedPurchaseListener {

    private static final String TAG = "GoogleIapService";

    private final Context context;
    private final GoogleBillingClient billingClient;

    /**
     * dispose sets this to null, after which notifyPurchasesUpdated drops purchase results.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Null until first use and again after dispose. getTaskExecutor recreates it on demand.
     */
    private IapTaskExecutor taskExecutor;
    private GoogleUser currentUser;
    /**
     * Set in the setup callback. It decides whether setUserId logs in at once or leaves login to
     * setup.
     */
    private boolean setupFinished;

    GoogleIapServiceImpl(Context context, String appKey,
                         PurchasesUpdatedListener purchasesUpdatedListener, ServiceZone serviceZone) {
        this.context = context;
        // Passing this as the listener routes every purchase update from the billing client into
        // onPurchasesUpdated below.
        this.billingClient = new GoogleBillingClient.GoogleBillingClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setUpdatedPurchaseListener(this)
                .build();
        this.currentUser = null;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public void startSetup(final SetupFinishedListener listener) {
        // The setup task runs through its own execute call with a no-op callback, not through the
        // executor. Its result reaches the caller only through the wrapped SetupFinishedListener.
        IapLog.d(TAG, "Start setup the google billing service.\n"
                + "- appKey: " + billingClient.getAppKey() + "\n"
                + "- serviceZone: " + billingClient.getServiceZone());

        // Validate the calling thread
        Validate.runningOnUiThread(
                "GoogleIapService#startSetup() method should be called from the UI thread");

        // Capture the current user
        final GoogleUser user = this.currentUser;

        // Create and execute the setup task
        GoogleIapTaskFactory.of(billingClient)
                .createSetupTask(user, new SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(IapResult result) {
                        // Set whatever the result code, before login, so that setUserId calls from
                        // now on log in directly. The user logged in here is the one captured when
                        // startSetup was called, not one set while setup was running.
                        setupFinished = true;

                        if (user != null) {
                            loginUser(user);
                        }

                        listener.onSetupFinished(result);
                    }
                })
                .execute(
                        createNoOpCallback()
                );

        // Send the indicator event
        IndicatorSender.send(context, "iap-google");
    }

    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");

        Validate.runningOnUiThread(
                "GoogleIapService#dispose() method should be called from the UI thread");

        // Cleared first, so that a later setUserId does not start a login on the disposed client.
        this.setupFinished = false;
        this.purchasesUpdatedListener = null;

        // Shutdown the task executor
        if (taskExecutor != null) {
            // Dropping the reference lets getTaskExecutor build a fresh executor on later use.
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        // Dispose the billing client
        this.billingClient.dispose();

        // Reset the user
        this.currentUser = null;
    }

    @Override
    public void setUserId(String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // Check the state of the google user
        String oldUserId = this.currentUser != null ? this.currentUser.getUserId() : null;
        // Example: setting "u1" twice returns here the second time. null and "" are not equal, so
        // that pair falls through, but both leave currentUser null.
        if (TextUtils.equals(oldUserId, userId)) {
            return;
        }
        // The old user is dropped before parsing, so an empty id or a failing
        // GoogleUser.fromUserId leaves no current user.
        this.currentUser = null;

        // Check the user id
        if (!TextUtil.isEmpty(userId)) {
            try {
                this.currentUser = GoogleUser.fromUserId(userId);
            } catch (IapException e) {
                // A bad id is only logged through EventLogger. The caller gets no exception and
                // the user stays null.
                EventLogger.create(billingClient)
                        .logError("LOGIN", "LOGIN",
                                TextUtil.emptyStringIfNull(e.getMessage()), this.currentUser, e);
            }
        }

        // If setup was finished, try to log in the user
        if (setupFinished && this.currentUser != null) {
            // Before setup this is skipped, and startSetup logs in the user that was current when
            // it was called.
            loginUser(this.currentUser);
        }
    }

    private void loginUser(final GoogleUser user) {
        // Login results are ignored because the callback does nothing.
        this.getTaskExecutor().execute(
                GoogleIapTaskFactory.of(billingClient)
                        .createLoginTask(user),
                createNoOpCallback()
        );
    }

    @Override
    public String getUserId() {
        return currentUser != null ? currentUser.getUserId() : null;
    }

    @Override
    public void queryProductDetails(Activity activity,
                                    final ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");
        // The listener is always invoked on the UI thread through UiThreadHelper.
        this.getTaskExecutor().execute(
                GoogleIapTaskFactory.of(billingClient)
                        .createQueryProductsTask(currentUser),
                new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
                    @Override
                    public void accept(final IapResult result, final Pair<List<IapProductDetails>, List<IapProduct>> pair) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<IapProductDetails> details = null;
                                List<IapProduct> products = null;
                                // A null pair reaches the listener as null details and null
                                // products alongside the result.
                                if (pair != null) {
                                    details = pair.first;
                                    products = pair.second;
                                }
                                listener.onProductDetailsResponse(result, details, products);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void launchPurchaseFlow(Activity activity,
                                   final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);
        this.getTaskExecutor().execute(
                GoogleIapTaskFactory.of(billingClient)
                        .createLaunchPurchaseTask(activity, currentUser, params),
                new BiConsumer<IapResult, Void>() {
                    @Override
                    public void accept(IapResult result, Void v) {
                        // Only a failed launch is reported here, wrapped as a single
                        // IapPurchaseResult. The outcome of a purchase that did start comes
                        // through onPurchasesUpdated.
                        if (result.isFailure()) {
                            IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                            notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
                        }
                    }
                }
        );
    }

    @Override
    public void queryConsumablePurchases(Activity activity,
                                         final PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");
        // The consumable and activated queries differ only in the task they run, and both post the
        // result to the UI thread.
        this.getTaskExecutor().execute(
                GoogleIapTaskFactory.of(billingClient)
                        .createQueryConsumablePurchasesTask(currentUser),
                new BiConsumer<IapResult, List<IapPurchase>>() {
                    @Override
                    public void accept(final IapResult result, final List<IapPurchase> purchases) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, purchases);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void queryActivatedPurchases(Activity activity,
                                        final PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");
        this.getTaskExecutor().execute(
                GoogleIapTaskFactory.of(billingClient)
                        .createQueryActivatedPurchasesTask(currentUser),
                new BiConsumer<IapResult, List<IapPurchase>>() {
                    @Override
                    public void accept(final IapResult result, final List<IapPurchase> purchases) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, purchases);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(IapResult result,
                                   List<GoogleBillingClient.UpdatedPurchase> purchases) {
        IapLog.d(TAG, "Purchases updated.\n"
                + "- code: " + result.getCode() + "\n"
                + "- message: " + result.getMessage() + "\n"
                + "- purchases: " + purchases);

        // The billing client calls this on the UI thread, and the update task moves the work onto
        // the executor. The task's IapResult is not forwarded, only the per-purchase results.
        this.getTaskExecutor()
                .execute(
                        GoogleIapTaskFactory.of(billingClient)
                                .createUpdatePurchasesTask(currentUser, result, purchases),
                        new BiConsumer<IapResult, List<IapPurchaseResult>>() {
                            @Override
                            public void accept(IapResult result, List<IapPurchaseResult> purchases) {
                                notifyPurchasesUpdated(purchases);
                            }
                        }
                );
    }

    private void notifyPurchasesUpdated(final List<IapPurchaseResult> purchases) {
        UiThreadHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread, so results arriving after dispose are dropped
                        // instead of reaching a cleared listener.
                        if (purchasesUpdatedListener != null) {
                            purchasesUpdatedListener.onPurchasesUpdated(purchases);
                        }
                    }
                }
        );
    }

    /**
     * Synchronized so that concurrent first calls create only one executor.
     */
    private synchronized IapTaskExecutor getTaskExecutor() {
        if (this.taskExecutor == null) {
            this.taskExecutor = new IapTaskExecutor();
        }
        return this.taskExecutor;
    }

    /**
     * Used for setup and login: setup reports through its wrapped listener, and login results are
     * not reported.
     */
    private static BiConsumer<IapResult, Void> createNoOpCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void v) {
                // no-op
            }
        };
    }
}
