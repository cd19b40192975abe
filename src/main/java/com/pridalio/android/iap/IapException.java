/*
 * Wraps an IapResult as a checked exception, taking its message and cause from the result, which
 * must not be null.
 */
package com.pridalio.android.iap;

public class IapException extends Exception {

    private static final long serialVersionUID = 1L;

    private final IapResult result;

    public IapException(IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }
}
