/*
 * A two-argument action with no result, declared in the SDK's own package.
 */
package com.pridalio.android.function;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
