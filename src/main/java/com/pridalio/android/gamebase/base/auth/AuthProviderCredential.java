/*
 * Carries the provider name and authorization code from a provider's login to the Gamebase login;
 * both are fixed at construction.
 */
package com.pridalio.android.gamebase.base.auth;

/**
 * What a provider's sign-in gives for the Gamebase login: an authorization code (Google's server
 * auth code). No provider here hands an access token, so those stay empty.
 */
public class AuthProviderCredential {

    private final String providerName;
    private final String authorizationCode;

    public AuthProviderCredential(String providerName, String authorizationCode) {
        this.providerName = providerName;
        this.authorizationCode = authorizationCode;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * Always null, and so is the token secret below, so a credential carries at most a code.
     */
    public String getAccessToken() {
        return null;
    }

    public String getAccessTokenSecret() {
        return null;
    }
}
