/*
 * Callback type for the result of removing a push token.
 */
package com.pridalio.android.push;

/**
 * Hears the outcome of a token removal of the registration, on the main thread.
 */
public interface UnregisterTokenCallback {
    void onUnregister(PushResult result, String token);
}
