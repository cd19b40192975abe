/*
 * Wraps a blocking unit of store work and turns its outcome into a result and value pair.
 */
package com.pridalio.android.iap;

import com.pridalio.android.function.BiConsumer;

/** One unit of store work. */
public abstract class IapTask<T> {

    public abstract T call() throws IapException;

    /** Runs call() on the calling thread and hands its value, or its failure, to the callback. */
    public void execute(BiConsumer<IapResult, T> callback) {
        // An IapException gives its result with a null value; any other exception leaves execute
        // without calling back.
        T value;
        try {
            value = call();
        } catch (IapException e) {
            callback.accept(e.getResult(), null);
            return;
        }
        callback.accept(IapResults.SUCCESS, value);
    }
}
