/*
 * Builds the Google billing task objects, each bound to the one GoogleBillingClient given to of(),
 * so every task from one factory shares that client. Callers get an instance through the static
 * of() method, since the constructor is private, and then ask it for one task per operation. Each
 * create method only hands its arguments to the task's constructor; none of them runs the task.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;

import java.util.List;

/**
 * 구글 Iap 서비스 작업 객체를 생성하는 팩토리 클래스
 */
public class GoogleIapTaskFactory {
    /**
     * Shared by every task this factory creates; it is set once and never replaced.
     */
    private final GoogleBillingClient client;

    private GoogleIapTaskFactory(GoogleBillingClient client) {
        this.client = client;
    }

    public IapTask<Void> createSetupTask(GoogleUserSession userSession, IapService.SetupFinishedListener listener) {
        return new SetupTask(client, userSession, listener);
    }

    public IapTask<Void> createLoginTask(GoogleUserSession userSession) {
        return new LoginTask(client, userSession);
    }

    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductsTask(GoogleUserSession userSession) {
        return new QueryProductsTask(client, userSession);
    }

    /**
     * The flow params are unpacked here into product id, developer payload and extras, so params
     * must not be null; the activity is kept by the task to start the purchase flow at its last
     * step.
     */
    public IapTask<Void> createLaunchPurchaseTask(Activity activity, GoogleUserSession userSession, IapPurchaseFlowParams params) {
        return new LaunchPurchaseTask(client, activity, userSession, params.getProductId(),
            params.getDeveloperPayload(), params.getExtras());
    }

    /**
     * The billing result and the updated purchases are passed on unchecked; UpdatePurchasesTask
     * itself handles a failed result or a null purchase list.
     */
    public IapTask<List<IapPurchaseResult>> createUpdatePurchasesTask(GoogleUserSession userSession, IapResult result,
                                                                             List<GoogleBillingClient.UpdatedPurchase> updatedPurchases) {
        return new UpdatePurchasesTask(client, userSession, result, updatedPurchases);
    }

    public IapTask<List<IapPurchase>> createQueryConsumablePurchasesTask(GoogleUserSession userSession) {
        return new QueryConsumablePurchasesTask(client, userSession);
    }

    public IapTask<List<IapPurchase>> createQueryActivatedPurchasesTask(GoogleUserSession userSession) {
        return new QueryActivatedPurchasesTask(client, userSession);
    }

    /**
     * The only way to get a factory, because the constructor is private.
     */
    public static GoogleIapTaskFactory of(GoogleBillingClient client) {
        return new GoogleIapTaskFactory(client);
    }
}
