/*
 * Completion callback: a null exception means success, which is the test Gamebase.isSuccess
 * applies.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
