/*
 * Converts a Play Billing BillingResult, or a BillingException that wraps one, into an IapResult.
 * The code and message come from ResultCodes, and the exception is kept as the cause.
 */
package com.pridalio.android.iap.google;

import com.android.billingclient.api.BillingResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.support.ResultCodes;

class BillingResultMapper {

    /**
     * Wraps the result in a BillingException so that both entry points share one mapping path.
     */
    static IapResult fromBillingResult(BillingResult result) {
        return toIapResult(new BillingException(result));
    }

    static IapResult toIapResult(BillingException e) {
        final int responseCode = e.getResult().getResponseCode();
        final String message = e.getResult().getDebugMessage();
        return new IapResult(
                ResultCodes.toResultCode(responseCode),
                ResultCodes.toResultMessage(responseCode, message),
                e
        );
    }
}
