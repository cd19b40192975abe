/*
 * Copies code, message and cause of the store client's result into this package's type; a null
 * result throws NullPointerException.
 */
package com.pridalio.android.toastgb.iap;

import com.pridalio.android.iap.IapResult;

/** The outcome of a ToastGbIap request: the store client's result. */
public class ToastGbIapResult extends IapResult {

    ToastGbIapResult(IapResult result) {
        super(result.getCode(), result.getMessage(), result.getCause());
    }
}
