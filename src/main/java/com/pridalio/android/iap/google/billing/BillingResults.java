/*
 * Holds shared BillingResult values that the wrapper reports itself instead of relaying a library
 * result. Only SUCCESS has code 0, so it is the only one that BillingResultUtils.isSuccess
 * accepts.
 */
package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

public final class BillingResults {

    public static final BillingResult SUCCESS = BillingResultUtils.createResult(0, "Success.");

    public static final BillingResult USER_CANCELED = BillingResultUtils.createResult(1, "User canceled.");
    /**
     * 콜백을 받았을 때, BillingClient가 null일 때 사용한다.
     */
    public static final BillingResult BILLING_CLIENT_NULL =
            BillingResultUtils.createResult(5, "Billing client can't be null.");
    /**
     * 콜백이 응답 없이 모든 작업이 끝났을 때 사용한다.
     */
    public static final BillingResult NO_RESPONSE =
            BillingResultUtils.createResult(6, "No response.");

    /**
     * NO_RESPONSE, NO_DATA and ERROR all use code 6, so callers can tell them apart only by their
     * debug message.
     */
    public static final BillingResult NO_DATA =
            BillingResultUtils.createResult(6, "No data.");

    public static final BillingResult ERROR = BillingResultUtils.createResult(6, "Error.");
}
