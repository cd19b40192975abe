/*
 * Converts between the payload JSON and its Base64 text. PurchasePayload builds and encodes it,
 * and PurchaseData decodes it. The getters read the JSON on each call, and missing keys give empty
 * strings.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase payload that a flow hands the store as obfuscated profile id: Base64 (no wrap) of
 * {"productType","paymentSeq"}. PurchasePayload writes it, PurchaseData reads it back.
 */
public class ObfuscatedProfile {

    /**
     * Package-visible so that PurchaseData can rewrap a decoded profile's JSON.
     */
    final JSONObject json;

    ObfuscatedProfile(JSONObject json) {
        this.json = json;
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public static ObfuscatedProfile decode(String encoded) throws JSONException {
        // Decoded text that is not JSON throws JSONException.
        return new ObfuscatedProfile(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    String encode() {
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getPaymentSeq() {
        return json.optString("paymentSeq");
    }

    public String toPrettyString() throws JSONException {
        return json.toString(2);
    }
}
