/*
 * Runs at login to reprocess held purchases of both SKU types, "inapp" then "subs", legacy records
 * included; reprocessAllPurchases swallows per-type failures, and the collected results are
 * dropped because call returns null.
 */
package com.pridalio.android.iap.google.task;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;

/**
 * 로그인 시 모든 SKU 유형의 구매 정보를 재처리하는 일을 수행하는 클래스
 */
class LoginTask extends ReprocessPurchasesTask<Void> {

    LoginTask(GoogleBillingClient client, GoogleUserSession userSession) {
        super(client, "LOGIN", userSession);
    }

    @Override
    public Void call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");

        reprocessAllPurchases();

        return null;
    }
}
