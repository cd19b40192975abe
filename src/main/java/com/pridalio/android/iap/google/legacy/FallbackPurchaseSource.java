/*
 * Reads a purchase's developer payload as a legacy purchase source. findSource tries it as a
 * receipt and gives null on any parse failure. createSource builds a consumable with the caller's
 * price, giving null for an empty payload and an IapException for an unreadable one.
 */
package com.pridalio.android.iap.google.legacy;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.google.source.PurchaseSource;

import org.json.JSONException;

/** Purchases of the old SDK, whose developer payload holds the consumable's receipt. */
public final class FallbackPurchaseSource {

    /** The receipt with its own price, or null when the payload holds none. */
    public static PurchaseSource findSource(Purchase purchase) {
        try {
            return new LegacyConsumableReceipt(purchase.getDeveloperPayload());
        } catch (JSONException | IllegalArgumentException e) {
            // Parse failures are swallowed here, so callers can fall through to another source.
            return null;
        }
    }

    /** The payload's user with the given price, or null when the purchase has no payload. */
    public static PurchaseSource createSource(Purchase purchase, long priceMicros, String currency)
            throws IapException {
        // Checked before parsing, so an empty payload gives null instead of a parsing error.
        if (purchase.getDeveloperPayload().isEmpty()) {
            return null;
        }
        try {
            return new LegacyConsumable(purchase.getDeveloperPayload(), priceMicros, currency);
        } catch (JSONException | IllegalArgumentException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    private FallbackPurchaseSource() {
    }
}
