package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

public class BillingResultUtils {

    public static boolean isSuccess(BillingResult result) {
        // Only a value of exactly 0 from a() counts as success; every other value is a failure.
        return result.a() == 0;
    }

    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }

    static BillingResult createResult(int responseCode, String errorMessage) {
        return BillingResult.c()
                .setResponseCode(responseCode)
                .setDebugMessage(errorMessage)
                .build();
    }
}
