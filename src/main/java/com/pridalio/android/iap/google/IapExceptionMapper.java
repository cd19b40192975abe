/*
 * Wraps a BillingException as an IapException that carries the IapResult BillingResultMapper
 * builds.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.google.billing.BillingException;

public class IapExceptionMapper {

    static IapException toIapException(BillingException e) {
        return new IapException(BillingResultMapper.toIapResult(e));
    }
}
