/*
 * Defines what each identity provider implements for the auth component. The provider is
 * initialized with its settings, then getInitError and isSupported tell whether it can be used.
 * login, logout and withdraw each report through their own callback.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * An identity provider's sign-in, as the auth component drives it: initialized once with the
 * provider's settings, then login, logout and withdraw on the provider's side. Activity results
 * that the host receives are handed to it.
 */
public interface AuthProvider {

    void initialize(Context applicationContext, AuthProviderInfo authProviderInfo);

    /**
     * login reports through LoginCallback in one of three ways: a credential and profile on
     * success, onCancel when the sign-in is cancelled, or a GamebaseException on failure.
     */
    void login(Activity activity, AuthProviderInfo authProviderInfo, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    boolean isSupported();

    String getProviderName();

    String getAuthorizationCode();

    String getUserId();

    AuthProviderProfile getProfile();

    /** The problem that initialize found, or null. */
    GamebaseException getInitError();

    /**
     * Activity results reach the provider here with their request and result codes, for a sign-in
     * that finishes through an activity result.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

        void onCancel();

        void onFail(GamebaseException exception);
    }

    /**
     * Logout and withdraw callbacks define only onSuccess, so they have no failure path to report.
     */
    interface LogoutCallback {
        void onSuccess();
    }

    interface WithdrawCallback {
        void onSuccess();
    }
}
