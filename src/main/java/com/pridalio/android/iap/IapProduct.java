/*
 * Reads a server product's fields from its JSON object on each call, without copying or validating
 * it.
 */
package com.pridalio.android.iap;

import org.json.JSONObject;

/**
 * A product registered on the IAP server: {productSeq, productId, productType, productName,
 * activated}.
 */
public class IapProduct {

    /**
     * Package-visible so that IapProductDetails can wrap the same object; a missing string key
     * reads as an empty string and a missing activated flag as false.
     */
    final JSONObject json;

    public IapProduct(JSONObject json) {
        this.json = json;
    }

    public String getProductSequence() {
        return json.optString("productSeq");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public boolean isActivated() {
        return json.optBoolean("activated");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
