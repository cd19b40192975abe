/*
 * Contract of an active purchase flow: it exposes the ids it sent to the store and checks a
 * completed purchase's profile id against its own.
 */
package com.pridalio.android.iap.google.transaction;

/** The active purchase flow: what the store is told, and how its purchase is recognised. */
public interface PurchaseFlowListener extends PurchaseTransaction {

    String getAccountId();

    String getProfileId();

    String getProductId();

    /** True when the purchase's obfuscated profile id is the one this flow gave the store. */
    boolean matchesAccountId(String purchaseProfileId);
}
