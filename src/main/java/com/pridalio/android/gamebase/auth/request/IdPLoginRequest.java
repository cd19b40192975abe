/*
 * Builds the gateway's idPLogin call from a provider's sign-in result. GamebaseAuth sends it over
 * the web socket and reads an AuthToken from the answer.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderInfo;

/** The Gamebase login with what a provider's sign-in gave, and the client's information. */
public final class IdPLoginRequest extends GatewayRequest {

    public IdPLoginRequest(AuthProviderInfo authProviderInfo, AuthProviderCredential credential,
                           String apiVersion, String appId) {
        // No access token is passed, because the user has no session until this call answers.
        super("idPLogin", null, apiVersion, appId);
        putPayload("idPInfo", buildProviderParams(authProviderInfo, credential));
        putPayload("member", buildClientInfoParams());
    }
}
