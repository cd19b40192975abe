/*
 * Recognises purchases whose developer payload parses as PurchaseData with a payment sequence, and
 * wraps them as a ReceiptSource; every other purchase yields null.
 */
package com.pridalio.android.iap.google.source;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.google.PurchaseData;

import org.json.JSONException;

public final class PurchaseSourceResolver {

    /**
     * A purchase whose developer payload is a reserved purchase's payload (see ObfuscatedProfile)
     * gives that receipt; any other purchase gives null.
     */
    public static PurchaseSource findSource(final Purchase purchase) {
        final String receipt = purchase.getDeveloperPayload();
        final PurchaseData data;
        try {
            data = PurchaseData.parse(receipt);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
        // A parsed payload without a payment sequence is not a reserved purchase, so it yields
        // null just like a parse failure.
        if (data.getPaymentSeq().isEmpty()) {
            return null;
        }
        // The receipt is the raw payload string, not the purchase JSON, and the signature is read
        // from the purchase on each call.
        return new ReceiptSource() {
            @Override
            public String getReceipt() {
                return receipt;
            }

            @Override
            public String getSignature() {
                return purchase.getSignature();
            }

            @Override
            public String getProductType() {
                return data.getProductType();
            }
        };
    }

    private PurchaseSourceResolver() {
    }
}
