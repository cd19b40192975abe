/*
 * Holds an immutable code, message and cause for the outcome of one call.
 */
package com.pridalio.android.iap;

/**
 * The outcome of a store or IAP server call. Code 0 is success; store codes pass through unchanged
 * (1 is a user cancel), the IAP server's codes are 100 and up, the SDK's own are in IapResults.
 */
public class IapResult {

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Returns the shared IapResults.SUCCESS rather than a new object, so every success result is
     * that one instance.
     */
    public static IapResult newSuccess() {
        return IapResults.SUCCESS;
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

    /**
     * Only code 0 counts as success, so a user cancel with code 1, or any server or SDK code, is a
     * failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", message=" + message + ", cause=" + cause + "}";
    }
}
