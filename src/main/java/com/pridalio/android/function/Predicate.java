/*
 * A one-argument true-or-false test, declared in the SDK's own package.
 */
package com.pridalio.android.function;

public interface Predicate<T> {
    boolean test(T t);
}
