/*
 * Read-only view over a tokenInfo JSON object from the push server. Each getter reads its key on
 * demand with org.json's opt methods, so a missing string reads as an empty string and a missing
 * activation time as 0, the epoch. getAgreement rebuilds a ToastPushAgreement from the nested
 * agreement object, with any absent flag read as false.
 */
package com.pridalio.android.push;

import org.json.JSONObject;

import java.util.Date;

/**
 * A token registration as the push server holds it.
 */
public class TokenInfo {

    private final JSONObject json;

    TokenInfo(JSONObject json) {
        this.json = json;
    }

    public String getPushType() {
        return json.optString("pushType");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getUserId() {
        return json.optString("userId");
    }

    public String getCountry() {
        return json.optString("country");
    }

    public String getTimeZone() {
        return json.optString("timeZone");
    }

    public Date getActivatedDateTime() {
        return new Date(json.optLong("activatedDateTime"));
    }

    public String getLanguage() {
        // isNull is true for both a missing key and a JSON null, so either one returns null
        // instead of text.
        return json.isNull("language") ? null : json.optString("language");
    }

    public ToastPushAgreement getAgreement() {
        JSONObject agreement = json.optJSONObject("agreement");
        return ToastPushAgreement.newBuilder(agreement.optBoolean("notifications"))
                .setAllowAdvertisements(agreement.optBoolean("advertisements"))
                .setAllowNightAdvertisements(agreement.optBoolean("nightAdvertisements"))
                .build();
    }

    @Override
    public String toString() {
        return "TokenInfo" + json;
    }
}
