package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

/** The body of a receipt verification request. */
public abstract class VerificationParams {

    final JSONObject body = new JSONObject();

    /** Each setter of the builders puts one key; JSONObject.put only fails for a NaN price. */
    void put(String key, Object value) {
        try {
            body.putOpt(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
