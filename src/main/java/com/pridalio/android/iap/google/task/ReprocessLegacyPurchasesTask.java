/*
 * Reprocesses purchase records kept in the legacy purchase database, opened on the billing
 * client's context. Each stored Purchase goes through processPurchase with no transaction, so its
 * data is resolved from the purchase itself, and every outcome, success or failure, is added to
 * the returned list in record order. A record is deleted when processing succeeds or fails with
 * code 8; any other failure keeps it for a later run.
 */
package com.pridalio.android.iap.google.task;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 데이터베이스에 남아 있는 기존 구매 정보에 대한 재처리를 수행하는 일을 처리하는 클래스
 */
class ReprocessLegacyPurchasesTask extends PurchaseProcessor<List<IapPurchaseResult>> {
    private final Context context;

    ReprocessLegacyPurchasesTask(GoogleBillingClient client, String taskId, GoogleUserSession userSession) {
        super(client, taskId, userSession);
        // The context is taken from the client once, at construction, and used to open the
        // database on each call.
        context = client.getContext();
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        // 1. 기존 구매 정보 조회
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(context);
        List<LegacyPurchaseDatabase.PurchaseRecord> records = database.loadPurchases();
        // A null from loadPurchases is treated like no records, and an empty list is returned.
        IapLog.d("GoogleIapTask", (records != null ? records.size() : 0) + " legacy purchases exist.");

        // 2. 기존 구매 정보에 대한 재처리 결과 조회
        List<IapPurchaseResult> result = new ArrayList<>();
        if (records != null) {
            if (!records.isEmpty()) {
                logEvent("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + records.size() + " purchases).");
            }

            for (LegacyPurchaseDatabase.PurchaseRecord record : records) {
                // 3. 재처리 수행
                Purchase purchase = record.getPurchase();
                IapLog.d("GoogleIapTask", "Legacy purchase: " + purchase);

                IapPurchaseResult reprocessResult;
                try {
                    IapPurchase reprocessedPurchase = processPurchase(purchase, null);
                    reprocessResult = new IapPurchaseResult(IapResult.newSuccess(), reprocessedPurchase);
                } catch (IapException e) {
                    IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);

                    reprocessResult = new IapPurchaseResult(e);
                }

                // 4. 성공 또는 결과 코드 8 인 경우 이력 데이터 삭제
                if (reprocessResult.isSuccess() || reprocessResult.getCode() == 8) {
                    // Example: a failure with code 8 deletes the record just as a success does,
                    // while any other code, such as 105, keeps it.
                    String paymentSeq = record.getPaymentSeq();
                    IapLog.d("GoogleIapTask", "Delete the legacy purchase(" + paymentSeq + ") in the database.");

                    logEvent("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + paymentSeq + ") in the database.");
                    // Deletion comes after the processing attempt, keyed by payment sequence, so a
                    // record whose deletion never happens is processed again on the next run.
                    database.deletePurchase(paymentSeq);
                }
                result.add(reprocessResult);
            }
        }

        IapLog.d("GoogleIapTask", "Legacy purchases reprocessing task finished: " + result);
        return result;
    }
}
