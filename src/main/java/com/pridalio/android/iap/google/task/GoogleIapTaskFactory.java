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
import com.pridalio.android.iap.google.ProductType;

import java.util.List;

/**
 * 구글 Iap 서비스 작업 객체를 생성하는 팩토리 클래스
 */
public class GoogleIapTaskFactory {
    private final GoogleBillingClient client;

    /**
     * Instances come only from of(), and every task created by one factory shares its client.
     */
    private GoogleIapTaskFactory(GoogleBillingClient client) {
        this.client = client;
    }

    public IapTask<Void> createSetupTask(ProductType productType, IapService.SetupFinishedListener listener) {
        return new SetupTask(client, productType, listener);
    }

    public IapTask<Void> createLoginTask(ProductType productType) {
        return new LoginTask(client, productType);
    }

    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductsTask(ProductType productType) {
        return new QueryProductsTask(client, productType);
    }

    /**
     * params must not be null. Its fields are read once, here, when the task is created.
     */
    public IapTask<Void> createLaunchPurchaseTask(Activity activity, ProductType productType, IapPurchaseFlowParams params) {
        return new LaunchPurchaseTask(client, activity, productType, params.getProductId(),
            params.getDeveloperPayload(), params.getExtras());
    }

    public IapTask<List<IapPurchaseResult>> createUpdatePurchasesTask(ProductType productType, IapResult result,
                                                                             List<GoogleBillingClient.UpdatedPurchase> updatedPurchases) {
        return new UpdatePurchasesTask(client, productType, result, updatedPurchases);
    }

    public IapTask<List<IapPurchase>> createQueryConsumablePurchasesTask(ProductType productType) {
        return new QueryConsumablePurchasesTask(client, productType);
    }

    public IapTask<List<IapPurchase>> createQueryActivatedPurchasesTask(ProductType productType) {
        return new QueryActivatedPurchasesTask(client, productType);
    }

    /**
     * Each call makes a new factory. Nothing is cached between calls.
     */
    public static GoogleIapTaskFactory of(GoogleBillingClient client) {
        return new GoogleIapTaskFactory(client);
    }
}
