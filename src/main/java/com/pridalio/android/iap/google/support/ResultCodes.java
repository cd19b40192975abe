/*
 * Converts Play Billing response codes for IAP results: the code passes through as it is, and the
 * message prefers the store's debug text.
 */
package com.pridalio.android.iap.google.support;

/** Maps Play Billing response codes to IAP result codes: they pass through unchanged. */
public final class ResultCodes {

    public static int toResultCode(int billingResponseCode) {
        return billingResponseCode;
    }

    /** The store's debug message, or the name of the response code when the store gave none. */
    public static String toResultMessage(int billingResponseCode, String debugMessage) {
        if (debugMessage != null && !debugMessage.isEmpty()) {
            return debugMessage;
        }
        // Only these four codes have names. For example, (7, "") gives ITEM_ALREADY_OWNED and (3,
        // null) gives "Billing response code 3".
        switch (billingResponseCode) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return "Billing response code " + billingResponseCode;
        }
    }

    private ResultCodes() {
    }
}
