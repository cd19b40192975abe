/*
 * Handles a billing purchase update made of a result and the updated purchases, each of which
 * carries a purchase and a transaction. A failed result or a null purchase list yields a single
 * failed entry and nothing is processed. Otherwise each purchase goes through processPurchase with
 * its transaction and gets its own success or failure entry, so one bad purchase does not stop the
 * rest. The returned list is empty only when the update carries an empty purchase list.
 */
package com.pridalio.android.iap.google.task;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 갱신된 구매 상품에 대한 처리를 수행하는 일을 처리하는 클래스
 */
class UpdatePurchasesTask extends PurchaseProcessor<List<IapPurchaseResult>> {
    private final IapResult result;
    private final List<GoogleBillingClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(GoogleBillingClient client, GoogleUserSession userSession, IapResult result,
                               List<GoogleBillingClient.UpdatedPurchase> updatedPurchases) {
        super(client, "UPDATE_PURCHASES", userSession);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the purchases updating task.\n" +
                        "resultCode: " + result.getCode() + "\n" +
                        "resultMessage: " + result.getMessage() + "\n" +
                        "updatedPurchases: " + updatedPurchases);

        // 1. 로깅 이벤트 기록
        String eventMessage = "Update purchase(code: " + result.getCode() + ", message: " + result.getMessage() + ", " +
            (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";

        // 2. 오류 체크
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        // The event message above counts a null list as 0 purchases, so it can serve both failure
        // logs. The result is checked before the list, so a failed update is reported with its own
        // code even when purchases were passed.
        if (result.isFailure()) {
            logFailure("UPDATE_PURCHASES", eventMessage, IapExceptions.newException(result));
            purchaseResults.add(new IapPurchaseResult(result));
            return purchaseResults;
        }

        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;
            logFailure("UPDATE_PURCHASES", eventMessage, exception);
            purchaseResults.add(new IapPurchaseResult(exception));
            return purchaseResults;
        }

        logEvent("UPDATE_PURCHASES", eventMessage);

        // 3. 구매 상품에 대한 처리 수행
        for (GoogleBillingClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + updatedPurchase);

            IapPurchaseResult purchaseResult;
            try {
                // When the transaction is null, processPurchase resolves the purchase data from
                // the purchase itself.
                IapPurchase purchase = processPurchase(updatedPurchase.getPurchase(),
                    updatedPurchase.getTransaction());
                purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, purchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + e);

                purchaseResult = new IapPurchaseResult(e);
            }
            purchaseResults.add(purchaseResult);
        }

        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + purchaseResults);
        return purchaseResults;
    }
}
