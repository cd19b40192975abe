/*
 * tokenInfo is null on any failure or when the answer has no tokenInfo.
 */
package com.pridalio.android.push;

/**
 * Hears the outcome of a token registration, on the main thread.
 */
public interface RegisterTokenCallback {
    void onRegister(PushResult result, TokenInfo tokenInfo);
}
