/*
 * Routes purchase, product and purchase-query calls to per-store clients kept in a static map
 * keyed by store code. initialize must run first. It disposes any earlier clients, builds one
 * client per supported code, copies in ToastCore's user id and starts setup, whose callback marks
 * the store ready. Purchases pair each request with the next result through the Store's pending
 * listener, and results with no request waiting go to the shared purchase-updated listener.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ToastCore;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.GoogleIapService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-app purchase layer over the store clients, keyed by store code (today only Google Play,
 * GG). Each store's client takes the user of ToastCore, and follows it when it changes. Listeners
 * are called on the UI thread.
 */
public final class ToastGbIap {

    private static final String TAG = "ToastGbIap";

    /**
     * A concurrent map, because the user id receiver and the request methods read it while
     * initialize may replace its contents.
     */
    private static final Map<String, Store> stores = new ConcurrentHashMap<>();
    private static ToastGbIapPurchaseUpdatedListener purchaseUpdatedListener;
    private static BroadcastReceiver userIdReceiver;
    /** The application whose SDK activation the stores were started for. */
    private static Context storesContext;

    private ToastGbIap() {
    }

    /** Starts the configured stores' clients; call on the UI thread. A store already started is restarted. */
    public static synchronized void initialize(ToastGbIapConfiguration configuration) {
        Context context = configuration.getContext().getApplicationContext();
        for (Store store : stores.values()) {
            // Each earlier client gets dispose before the map drops it.
            store.service.dispose();
        }
        stores.clear();
        storesContext = context;
        for (String storeCode : configuration.getStoreCodes()) {
            // Unsupported codes are only logged and skipped; a list with the supported code and
            // one other leaves one store, and a list without it leaves the map empty, so
            // isInitialized stays false.
            if (!ToastGbStoreCode.GOOGLE_PLAY_STORE.equals(storeCode)) {
                IapLog.e(TAG, "The store " + storeCode + " is not supported.");
                continue;
            }
            Store store = new Store(storeCode);
            store.service = GoogleIapService.newService(new IapConfiguration(context,
                    configuration.getAppKey(), store, configuration.getServiceZone().toServiceZone()));
            store.service.setUserId(ToastCore.getInstance().getUserId());
            // The store goes into the map before setup starts, so the ready flag set by the setup
            // callback lands on the store that requests will find.
            stores.put(storeCode, store);
            // A failed setup leaves ready false; nothing here retries it, so only another
            // initialize call can bring the store up.
            store.service.startSetup(result -> store.ready = result.isSuccess());
        }
        // The receiver is static and registered only once, with the first application context;
        // later initialize calls reuse it.
        if (userIdReceiver == null) {
            userIdReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The map is walked at delivery time, so stores created by a later initialize
                    // still get the new id.
                    for (Store store : stores.values()) {
                        store.service.setUserId(ToastCore.getInstance().getUserId());
                    }
                }
            };
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(userIdReceiver, new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));
        }
    }

    /** True once every configured store's setup for the SDK's current activation has succeeded. */
    public static boolean isInitialized() {
        // The context is compared by identity with ToastCore's, so stores started for an earlier
        // activation count as not initialized.
        if (stores.isEmpty() || storesContext != ToastCore.getInstance().getContext()) {
            return false;
        }
        for (Store store : stores.values()) {
            if (!store.ready) {
                return false;
            }
        }
        return true;
    }

    /** Hears the purchases the stores report outside a purchase request. */
    public static void setPurchaseUpdatedListener(ToastGbIapPurchaseUpdatedListener listener) {
        purchaseUpdatedListener = listener;
    }

    /** The server's products: those the store sells with their details, then the others. */
    public static void requestProductDetails(Activity activity, String storeCode,
                                             ToastGbIapProductDetailsResponseListener listener) {
        Store store = stores.get(storeCode);
        // An unknown or unsupported store code is answered at once, before this method returns,
        // with SERVICE_UNAVAILABLE and null lists.
        if (store == null) {
            listener.onProductDetailsResponse(storeCode, unavailable(storeCode), null, null);
            return;
        }
        // The store's product lists are converted item by item; a null list from the store stays
        // null.
        store.service.queryProductDetails(activity, (result, details, invalidProducts) ->
                listener.onProductDetailsResponse(storeCode, new ToastGbIapResult(result),
                        toProducts(details), toProducts(invalidProducts)));
    }

    /**
     * Starts the store's purchase flow; the listener hears its outcome once.
     *
     * @throws ToastGbInProgressException while an earlier purchase of the store has not answered
     */
    public static void purchase(Activity activity, String storeCode, ToastGbIapPurchaseFlowParams params,
                                ToastGbIapPurchaseResponseListener listener) throws ToastGbInProgressException {
        Store store = stores.get(storeCode);
        if (store == null) {
            listener.onPurchaseResponse(storeCode, unavailable(storeCode), null);
            return;
        }
        // The check and the set happen under the store's lock, so of two concurrent purchases only
        // one becomes pending and the other throws.
        synchronized (store) {
            if (store.pendingListener != null) {
                throw new ToastGbInProgressException(storeCode);
            }
            store.pendingListener = listener;
            // The payload from getGamebasePayload is kept here rather than sent to the store;
            // onPurchasesUpdated attaches it to the purchase handed to this listener.
            store.pendingPayload = params.getGamebasePayload();
        }
        // The flow is launched outside the lock; its result comes back later through
        // onPurchasesUpdated, which clears the pending slot.
        store.service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder()
                .setProductId(params.getProductId())
                .setDeveloperPayload(params.getDeveloperPayload())
                .build());
    }

    /** The user's consumable purchases that the server has verified and that are not consumed. */
    public static void requestConsumablePurchases(Activity activity, String storeCode,
                                                  ToastGbIapPurchasesResponseListener listener) {
        Store store = stores.get(storeCode);
        if (store == null) {
            listener.onPurchasesResponse(storeCode, unavailable(storeCode), null);
            return;
        }
        store.service.queryConsumablePurchases(activity, (result, purchases) ->
                listener.onPurchasesResponse(storeCode, new ToastGbIapResult(result), toPurchases(purchases)));
    }

    /** The user's subscriptions that have not expired. */
    public static void requestActivatedPurchases(Activity activity, String storeCode,
                                                 ToastGbIapPurchasesResponseListener listener) {
        Store store = stores.get(storeCode);
        if (store == null) {
            listener.onPurchasesResponse(storeCode, unavailable(storeCode), null);
            return;
        }
        store.service.queryActivatedPurchases(activity, (result, purchases) ->
                listener.onPurchasesResponse(storeCode, new ToastGbIapResult(result), toPurchases(purchases)));
    }

    private static ToastGbIapResult unavailable(String storeCode) {
        IapLog.e(TAG, "The store " + storeCode + " is not initialized.");
        return new ToastGbIapResult(IapResults.SERVICE_UNAVAILABLE);
    }

    private static List<ToastGbIapProduct> toProducts(List<? extends IapProduct> products) {
        if (products == null) {
            return null;
        }
        List<ToastGbIapProduct> list = new ArrayList<>();
        for (IapProduct product : products) {
            list.add(new ToastGbIapProduct(product));
        }
        return list;
    }

    private static List<ToastGbIapPurchase> toPurchases(List<IapPurchase> purchases) {
        if (purchases == null) {
            return null;
        }
        List<ToastGbIapPurchase> list = new ArrayList<>();
        for (IapPurchase purchase : purchases) {
            // Queried purchases belong to no request, so no request payload is attached.
            list.add(new ToastGbIapPurchase(purchase, null));
        }
        return list;
    }

    /**
     * One store's client. The first purchase result after a purchase request answers that request;
     * any other goes to the purchase-updated listener.
     */
    private static final class Store implements IapService.PurchasesUpdatedListener {
        private final String storeCode;
        private IapService service;
        private volatile boolean ready;
        /**
         * Non-null exactly while a purchase request waits for its result; it is guarded by this
         * Store's lock together with pendingPayload.
         */
        private ToastGbIapPurchaseResponseListener pendingListener;
        private String pendingPayload;

        Store(String storeCode) {
            this.storeCode = storeCode;
        }

        @Override
        public void onPurchasesUpdated(List<IapPurchaseResult> purchaseResults) {
            for (IapPurchaseResult purchaseResult : purchaseResults) {
                ToastGbIapPurchaseResponseListener listener;
                String payload;
                // Each result takes and clears the pending pair. In a batch of two results after
                // one request, the first answers that request with its payload and the second goes
                // to the purchase-updated listener.
                synchronized (this) {
                    listener = pendingListener;
                    payload = pendingPayload;
                    pendingListener = null;
                    pendingPayload = null;
                }
                IapPurchase purchase = purchaseResult.getPurchase();
                // Listeners are called after the lock is released, so a slow listener does not
                // hold up purchase calls on other threads.
                if (listener != null) {
                    // A result with no purchase still answers the pending request, passing null as
                    // the purchase.
                    listener.onPurchaseResponse(storeCode, new ToastGbIapResult(purchaseResult.getResult()),
                            purchase != null ? new ToastGbIapPurchase(purchase, payload) : null);
                } else if (purchaseUpdatedListener != null) {
                    // With no request waiting and no listener set, the result is dropped.
                    purchaseUpdatedListener.onPurchaseUpdated(storeCode, new ToastGbIapPurchaseResult(purchaseResult));
                }
            }
        }
    }
}
