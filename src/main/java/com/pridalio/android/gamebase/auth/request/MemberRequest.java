/*
 * GamebaseAuth's leave builds it. The session's access token authenticates it, and the user id
 * goes as a parameter.
 */
package com.pridalio.android.gamebase.auth.request;

/** A gateway call on the logged-in user's own membership: "logout" or "withdraw". */
public final class MemberRequest extends GatewayRequest {

    public MemberRequest(String apiId, String userId, String accessToken, String apiVersion, String appId) {
        super(apiId, accessToken, apiVersion, appId);
        putParameter("userId", userId);
    }
}
