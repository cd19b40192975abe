/*
 * Hands a result of type T, together with an exception, to a single callback method.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
