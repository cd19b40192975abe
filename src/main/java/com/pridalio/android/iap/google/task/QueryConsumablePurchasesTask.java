/*
 * Returns the user's unconsumed consumable purchases after the user id check. Before the query,
 * every held "inapp" purchase, and the legacy records handled along with them, goes through
 * processPurchase. Per-purchase failures are collected inside reprocessPurchases and discarded
 * here; only a failure that escapes it ends the call before the query.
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
 * 사용자가 갖고 있는 미소비 소비성 상품 정보를 조회하는 일을 수행하는 클래스
 */
class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    QueryConsumablePurchasesTask(GoogleBillingClient client, GoogleUserSession userSession) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", userSession);
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        checkUserId();

        reprocessPurchases("inapp");

        List<IapPurchase> purchases = queryConsumablePurchases();

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + purchases);

        // As with the activated query, a recorded event is written only for a non-empty result.
        if (!purchases.isEmpty()) {
            LogEvent logEvent = LogEvent.builder()
                .setPurchases(purchases)
                .build();
            logEventWithRecord("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" +
                purchases.size() + " purchases).", logEvent);
        }

        return purchases;
    }
}
