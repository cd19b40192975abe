/*
 * Rebuilds a consumable transaction from a receipt string: the Base64 text is decoded to JSON, the
 * nested userSession object supplies the user id, and the caller's price and currency complete a
 * TransactionData typed CONSUMABLE.
 */
package com.pridalio.android.iap.google.legacy;

import android.util.Base64;

import com.pridalio.android.iap.google.model.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 소모성 상품 구매 영수증을 복원할 때 사용하는 데이터 객체
 */
class LegacyConsumable extends TransactionData {

    LegacyConsumable(String receiptString, long priceMicros, String currency) throws JSONException {
        this(new JSONObject(new String(Base64.decode(receiptString, Base64.NO_WRAP))), priceMicros, currency);
    }

    LegacyConsumable(JSONObject object, long priceMicros, String currency) throws JSONException {
        // getJSONObject and getString throw JSONException when userSession or its userId key is
        // missing, so no partly built object is returned.
        this(priceMicros, currency, new UserSession(object.getJSONObject("userSession")));
    }

    private LegacyConsumable(long priceMicros, String currency, UserSession session) {
        super("CONSUMABLE", priceMicros, currency, session.getUserId());
    }

    private static class UserSession {

        private final String userId;

        UserSession(JSONObject object) throws JSONException {
            userId = object.getString("userId");
        }

        String getUserId() {
            return userId;
        }

    }

}
