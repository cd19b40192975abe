package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

public class BillingResultUtils {

    public static boolean isSuccess(BillingResult result) {
        // Only a response code of exactly 0 counts as success; every other value is a failure.
        return result.getResponseCode() == 0;
    }

    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }

    static BillingResult createResult(int responseCode, String errorMessage) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(errorMessage)
                .build();
    }
}
