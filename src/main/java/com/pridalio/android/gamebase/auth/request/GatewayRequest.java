package com.pridalio.android.gamebase.auth.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderInfo;
import com.pridalio.android.gamebase.network.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Gateway API 호출을 위한 Request class
 *
 */
public class GatewayRequest extends ServerRequest {
    /** Gateway API 호출을 위한 Request 생성자
     *
     * @param apiId API 경로
     */
    GatewayRequest(String apiId, String accessToken, String apiVersion, String appId) {
        // The order is reordered for ServerRequest: this takes (apiId, accessToken, apiVersion,
        // appId) but passes apiVersion, appId, then accessToken.
        super("gateway", apiId, apiVersion, appId, accessToken, 10);
    }

    /** 인증 제공자 정보와 인증 정보로 요청에 필요한 파라미터들을 생성한다.
     *
     * @param authProviderInfo 인증 제공자 정보
     * @param credential 인증 제공자에서 로그인 성공 시 획득한 인증 정보
     * @return 요청에 필요한 파라미터들
     */
    static Map<String, Object> buildProviderParams(AuthProviderInfo authProviderInfo, AuthProviderCredential credential) {
        String providerName = authProviderInfo.getProviderName();
        String clientId = authProviderInfo.getClientId();
        String clientSecret = authProviderInfo.getClientSecret();
        String accessToken = credential.getAccessToken();
        String accessTokenSecret = credential.getAccessTokenSecret();
        String authorizationCode = credential.getAuthorizationCode();
        Map<String, Object> extraParams = authProviderInfo.getExtraParams();

        // Only these two are required. A null throws here, while an empty string passes.
        Preconditions.checkNotNull(providerName, "providerName");
        Preconditions.checkNotNull(clientId, "clientId");

        Map<String, Object> params = new HashMap<>();
        params.put("idPCode", providerName);
        params.put("clientId", clientId);

        // optional parameters
        if (!TextUtils.isEmpty(clientSecret)) {
            params.put("clientSecret", clientSecret);
        }

        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }

        if (!TextUtils.isEmpty(accessTokenSecret)) {
            params.put("accessTokenSecret", accessTokenSecret);
        }

        if (!TextUtils.isEmpty(authorizationCode)) {
            params.put("authorizationCode", authorizationCode);
        }

        // extra params are nested under one key, not merged flat. For example, {"a":1} becomes
        // params["extraParams"] = {"a":1}, so they cannot overwrite idPCode or clientId.
        if (extraParams != null) {
            Map<String, Object> extraParamsData = new HashMap<>();
            extraParamsData.put("extraParams", extraParams);

            params.putAll(extraParamsData);
        }

        return params;
    }

    /** 인증 제공자 코드와 accessToken만 사용하여 요청에 필요한 파라미터를 생성한다.
     *
     * @param providerName 인증 제공자 코드
     * @param accessToken 인증 제공자에서 로그인 성공 시 획득한 액세스 토큰
     * @return 요청에 필요한 파라미터들
     */
    static Map<String, Object> buildAccessTokenParams(String providerName, String accessToken) {
        // Both must be non-null. Unlike buildProviderParams, an empty accessToken is still sent.
        Preconditions.checkNotNull(providerName, "providerName");
        Preconditions.checkNotNull(accessToken, "accessToken");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("idPCode", providerName);
        params.put("accessToken", accessToken);

        return params;
    }

    /** 인증 제공자 코드와 accessToken을 사용하고, 추가 정보를 {@code extraParams} 파라미터에 포함시킨
     * 요청 파라미터를 생성한다.
     *
     * @param providerName 인증 제공자 코드
     * @param accessToken 인증 제공자에서 로그인 성공 시 획득한 액세스 토큰
     * @param extraParams 추가 정보
     * @return 요청에 필요한 파라미터들
     */
    static Map<String, Object> buildAccessTokenParamsWithExtras(String providerName,
                                                                String accessToken,
                                                                Map<String, Object> extraParams) {
        Map<String, Object> params = buildAccessTokenParams(providerName, accessToken);

        // Same nesting as buildProviderParams: everything goes under the single key "extraParams".
        if (extraParams != null) {
            Map<String, Object> extraParamsData = new HashMap<>();
            extraParamsData.put("extraParams", extraParams);

            params.putAll(extraParamsData);
        }

        return params;
    }

    /** 요청에 기본적으로 필요한 클라이언트 정보를 생성한다.
     *
     * @return 기본적으로 필요한 클라이언트 정보
     */
    static Map<String, Object> buildClientInfoParams() {
        // A new map is built on each call, so callers may add keys to it.
        Map<String, Object> params = new HashMap<>();
        params.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        params.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        params.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        params.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        params.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        params.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        params.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        params.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        params.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        params.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        params.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        params.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        params.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        params.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return params;
    }
}
