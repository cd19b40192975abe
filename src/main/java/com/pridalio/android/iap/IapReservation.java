/*
 * Reads a server reservation's fields from its JSON on demand; a missing key reads as an empty
 * string.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase reserved on the IAP server: {paymentSeq, productId, productType, productSeq}. */
public class IapReservation {

    private final JSONObject json;

    public IapReservation(JSONObject json) {
        this.json = json;
    }

    public String getPaymentSeq() {
        return json.optString("paymentSeq");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    /**
     * Pretty-prints with two-space indents, or gives null if serialization throws.
     */
    public String toJsonPrettyString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return null;
        }
    }
}
