/*
 * Holds store code constants, so far only Google Play as "GG"; the private constructor keeps the
 * class from being instantiated.
 */
package com.pridalio.android.toastgb.iap;

/** The store codes of the stores this IAP layer can serve; read by reflection by field name. */
public final class ToastGbStoreCode {

    public static final String GOOGLE_PLAY_STORE = "GG";

    private ToastGbStoreCode() {
    }
}
