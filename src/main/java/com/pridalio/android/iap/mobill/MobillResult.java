/*
 * Immutable pair of result code and message: either the server's header values, or NETWORK_ERROR
 * with the failure text when the call itself failed.
 */
package com.pridalio.android.iap.mobill;

/** The result header of an IAP server answer. */
public class MobillResult {

    private final int code;
    private final String message;

    public MobillResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
