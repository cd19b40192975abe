/*
 * Its message names the store, for example "A purchase is already in progress in the store GG."
 */
package com.pridalio.android.toastgb.iap;

/** Thrown by ToastGbIap.purchase while an earlier purchase of the same store has not answered. */
public class ToastGbInProgressException extends Exception {

    public ToastGbInProgressException(String storeCode) {
        super("A purchase is already in progress in the store " + storeCode + ".");
    }
}
