/*
 * tokenInfo is null unless the query succeeded with a tokenInfo object.
 */
package com.pridalio.android.push;

/**
 * Hears the outcome of a token query of the registration, on the main thread.
 */
public interface QueryTokenInfoCallback {
    void onQuery(PushResult result, TokenInfo tokenInfo);
}
