/*
 * Gives subclasses bulk reprocessing of held purchases, one SKU type at a time. reprocessPurchases
 * runs processPurchase on each held purchase of the type and turns each failure into a failed
 * result instead of stopping; for "inapp" it also runs the legacy database task and appends its
 * results. reprocessAllPurchases does this for "inapp" and then "subs", catching each type's
 * IapException, so a type whose reprocessing throws adds no results.
 */
package com.pridalio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU 유형별 구매 정보 전체를 재처리하는 작업의 기반 클래스
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseProcessor<T> {

    ReprocessPurchasesTask(GoogleBillingClient client, String taskId, GoogleUserSession userSession) {
        super(client, taskId, userSession);
    }

    List<IapPurchaseResult> reprocessAllPurchases() {
        // 1. 각 SKU 유형 구매 정보에 대한 재처리 결과 구성
        List<IapPurchaseResult> result = new ArrayList<>();
        // A failure for "inapp" does not stop "subs" from being reprocessed.
        String[] SKU_TYPES = {"inapp", "subs"};
        for (String skuType : SKU_TYPES) {
            try {
                List<IapPurchaseResult> skuTypeResult = reprocessPurchases(skuType);
                result.addAll(skuTypeResult);
            } catch (IapException ignore) {
                // do nothing
            }
        }

        return result;
    }

    List<IapPurchaseResult> reprocessPurchases(String skuType) throws IapException {
        // 1. 특정 SKU 유형 구매 정보 조회
        List<Purchase> purchases = queryPurchases(skuType);
        // A failure of the query above propagates before any purchase is processed.
        if (!purchases.isEmpty()) {
            logEvent("REPROCESS_PURCHASES", "Reprocess purchases(skuType: " + skuType + ", " +
                    purchases.size() + " purchases).");
        }

        // 2. 조회한 구매 정보에 대한 재처리 수행
        List<IapPurchaseResult> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLog.d("GoogleIapTask", "Purchase: " + purchase);

            IapPurchaseResult reprocessResult;
            try {
                IapPurchase reprocessedPurchase = processPurchase(purchase, null);
                reprocessResult = new IapPurchaseResult(IapResult.newSuccess(), reprocessedPurchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);

                reprocessResult = new IapPurchaseResult(e);
            }
            result.add(reprocessResult);
        }

        // Legacy records are handled only together with "inapp", so they run once per
        // reprocessAllPurchases; if the whole legacy task throws, that becomes a single failed
        // result.
        if ("inapp".equals(skuType)) {
            try {
                // 3. 기존 구매 정보에 대한 재처리 수행
                List<IapPurchaseResult> legacyResult = createReprocessor().createReprocessTask().call();
                result.addAll(legacyResult);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                result.add(new IapPurchaseResult(e));
            }
        }

        return result;
    }
}
