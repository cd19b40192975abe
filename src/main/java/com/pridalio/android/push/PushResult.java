/*
 * Immutable outcome of a push call, holding a code, a message and an optional cause; isSuccess is
 * true only for code 0. ToastPush sets 100, 102, 103 and 104 itself. A code parsed from the
 * server's resultCode is stored unchanged, so other values can appear.
 */
package com.pridalio.android.push;

/**
 * The outcome of a ToastPush call: code 0 is success, 100-105 are the failures.
 */
public class PushResult {

    static final int OK = 0;
    static final int NOT_INITIALIZE = 100;
    static final int PROVIDER_SDK_ERROR = 101;
    static final int USER_ID_NOT_REGISTERED = 102;
    static final int UNSUPPORTED_PUSH_TYPE = 103;
    static final int API_SERVER_ERROR = 104;
    static final int TOKEN_NOT_REGISTERED = 105;

    private final int code;
    private final String message;
    private final Throwable cause;

    PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == OK;
    }

    @Override
    public String toString() {
        return "PushResult{code=" + code + ", message=" + message + "}";
    }
}
