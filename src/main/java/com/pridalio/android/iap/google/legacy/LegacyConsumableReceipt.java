/*
 * Consumable receipt that carries its own price: the decoded Base64 JSON supplies priceMicros and
 * currency here, and the parent constructor reads userSession.userId from the same object.
 */
package com.pridalio.android.iap.google.legacy;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 소모성 상품 영수증을 표현하는 데이터 객체
 */
class LegacyConsumableReceipt extends LegacyConsumable {

    public LegacyConsumableReceipt(String receiptString) throws JSONException {
        this(new JSONObject(new String(Base64.decode(receiptString, Base64.NO_WRAP))));
    }

    private LegacyConsumableReceipt(JSONObject object) throws JSONException {
        super(object, object.getLong("priceMicros"), object.getString("currency"));
    }

}
