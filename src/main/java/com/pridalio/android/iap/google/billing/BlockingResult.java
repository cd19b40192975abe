package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Hands one result from a callback thread to a waiting caller. A later setResult call overwrites
 * the stored pair.
 */
class BlockingResult<T> {

    private final Object lock = new Object();
    private final long timeoutMillis;
    private BillingResult result;
    private T value;

    BlockingResult(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A timeout of 0 means no time limit, as with Object.wait(0).
     */
    BlockingResult() {
        this(0);
    }

    void setResult(BillingResult result, T value) {
        synchronized (lock) {
            this.result = result;
            this.value = value;
            lock.notifyAll();
        }
    }

    T awaitResult() throws BillingException, InterruptedException {
        synchronized (lock) {
            // Skips the wait when setResult already ran, so an early callback is not missed.
            // Without a time limit, a wakeup before setResult waits again.
            while (result == null) {
                lock.wait(timeoutMillis);
                if (timeoutMillis != 0) {
                    break;
                }
            }
        }
        final BillingResult result = this.result;
        // A null result means the wait ended without setResult; it is reported as NO_RESPONSE.
        if (result == null) {
            // timed out.
            throw new BillingException(BillingResults.NO_RESPONSE);
        }
        if (BillingResultUtils.isFailure(result)) {
            throw new BillingException(this.result);
        }
        return value;
    }
}
