/*
 * Gives subclasses reprocessPurchase, which queries the held purchases of one SKU type and runs
 * processPurchase on the first one whose SKU equals the product id, then stops. It returns null
 * when no held purchase matches; a query or processing failure propagates to the caller.
 */
package com.pridalio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;

import java.util.List;

/**
 * 특정 상품의 구매 정보를 재처리하는 작업의 기반 클래스
 */
abstract class ReprocessPurchaseTask<T> extends PurchaseProcessor<T> {

    ReprocessPurchaseTask(GoogleBillingClient client, String taskId, GoogleUserSession userSession) {
        super(client, taskId, userSession);
    }

    /**
     * productId must not be null, since equals is called on it.
     */
    IapPurchase reprocessPurchase(String skuType, String productId) throws IapException {
        IapPurchase reprocessedPurchase = null;

        // 1. 특정 SKU 유형 구매 정보 조회
        List<Purchase> purchases = queryPurchases(skuType);
        for (Purchase purchase : purchases) {

            // 2. 특정 SKU ID 의 구매 재처리
            if (productId.equals(purchase.getSku())) {
                logEvent("REPROCESS_PURCHASE", "Reprocess purchases(skuType: " + skuType + ").");

                reprocessedPurchase = processPurchase(purchase, null);
                break;
            }
        }

        return reprocessedPurchase;
    }
}
