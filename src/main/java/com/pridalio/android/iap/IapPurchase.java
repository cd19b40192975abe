/*
 * Exposes a verified purchase's JSON through typed getters, each read on demand rather than parsed
 * up front.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase verified by the IAP server, as the server describes it. */
public class IapPurchase {

    private final JSONObject json;

    public IapPurchase(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getProductSeq() {
        return json.optString("productSeq");
    }

    public String getPaymentSequence() {
        return json.optString("paymentSeq");
    }

    /**
     * Unlike most getters here, paymentId, originalPaymentId and developerPayload fall back to
     * null rather than an empty string when the key is missing.
     */
    public String getPaymentId() {
        return json.optString("paymentId", null);
    }

    public String getOriginalPaymentId() {
        return json.optString("originalPaymentId", null);
    }

    public String getAccessToken() {
        return json.optString("accessToken");
    }

    /**
     * Narrowed from double to float; a missing price reads as NaN, while a missing purchaseTime or
     * expiryTime below reads as 0.
     */
    public float getPrice() {
        return (float) json.optDouble("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("priceCurrencyCode");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public long getExpiryTime() {
        return json.optLong("expiryTime");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    public String getUserId() {
        return json.optString("userId");
    }

    public String getPurchaseType() {
        return json.optString("purchaseType");
    }

    /**
     * Pretty-prints with two-space indents and returns null if serialization throws.
     */
    public String toJsonPrettyString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
