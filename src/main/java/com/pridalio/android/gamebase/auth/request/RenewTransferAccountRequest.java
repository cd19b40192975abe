package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public final class RenewTransferAccountRequest extends GatewayRequest {
    /** 이전 계정 갱신 Request 생성
     *
     * @param userId Gamebase 사용자의 고유 ID
     * @param renewalModeType 갱신 방식
     * @param renewalTargetType 갱신 대상
     * @param transferAccountId 갱신할 계정의 ID
     * @param transferAccountPassword 갱신할 계정의 비밀번호
     */
    public RenewTransferAccountRequest(String userId, String accessToken, RenewalModeType renewalModeType,
                                       RenewalTargetType renewalTargetType, String transferAccountId,
                                       String transferAccountPassword, String apiVersion, String appId) {
        super("renewTransferAccount", accessToken, apiVersion, appId);

        // userId must be non-null. The two enums must be non-null as well, because name() is
        // called on them.
        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", userId);
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());

        Map<String, String> account = new HashMap<>();
        // Null and empty values are both sent as null, and the keys are always present. For
        // example, id "" becomes {"id": null}.
        account.put("id", (transferAccountId == null || transferAccountId.isEmpty()) ? null : transferAccountId);
        account.put("password", (transferAccountPassword == null || transferAccountPassword.isEmpty()) ? null : transferAccountPassword);
        putPayload("account", account);
    }
}
