package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

public class BillingException extends Exception {

    private final BillingResult mResult;

    private static final long serialVersionUID = -1035920662286062294L;

    public BillingException(BillingResult result) {
        // The message is the response code and debug message joined by a colon; getResult() returns
        // the full result.
        super(result.getResponseCode() + ":" + result.getDebugMessage());
        mResult = result;
    }

    public BillingResult getResult() {
        return mResult;
    }
}
