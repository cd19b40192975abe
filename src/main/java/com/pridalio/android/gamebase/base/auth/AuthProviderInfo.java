/*
 * Holds one provider's launching settings, which are handed to AuthProvider.initialize and login.
 * All four fields are fixed at construction, but extraParams keeps the caller's own map, so later
 * changes to that map show through.
 */
package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/** A provider's settings from the launching: its name, the client id and secret, extra params. */
public class AuthProviderInfo {

    private final String providerName;
    private final String clientId;
    private final String clientSecret;
    private final Map<String, Object> extraParams;

    /**
     * No argument is checked, so any of the four may be null.
     */
    public AuthProviderInfo(String providerName, String clientId, String clientSecret, Map<String, Object> extraParams) {
        this.providerName = providerName;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extraParams = extraParams;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }
}
