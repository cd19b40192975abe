/*
 * Returns the user's activated purchases after checking the user id, reading them through
 * queryActivatedPurchases without reprocessing anything first. A recorded log event carrying the
 * purchases and their count is written only when the list is non-empty; an empty list is returned
 * with just the debug log.
 */
package com.pridalio.android.iap.google.task;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.logging.LogEvent;

import java.util.List;

/**
 * 사용자가 갖고 있는 유효한 구독과 미소비 소비성 상품 정보를 조회하는 일을 수행하는 클래스
 */
class QueryActivatedPurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    QueryActivatedPurchasesTask(GoogleBillingClient client, GoogleUserSession userSession) {
        super(client, "QUERY_ACTIVATED_PURCHASES", userSession);
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");

        checkUserId();

        List<IapPurchase> purchases = queryActivatedPurchases();

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + purchases);

        // The list is dereferenced here, so queryActivatedPurchases must not return null.
        if (!purchases.isEmpty()) {
            LogEvent logEvent = LogEvent.builder()
                .setPurchases(purchases)
                .build();
            logEventWithRecord("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" +
                purchases.size() + " purchases).", logEvent);
        }

        return purchases;
    }
}
