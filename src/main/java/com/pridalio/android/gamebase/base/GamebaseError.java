/*
 * Factories that each build a new GamebaseException from a domain and a code, together with the
 * SDK's shared code constants and two checks on codes that accept null.
 */
package com.pridalio.android.gamebase.base;

/**
 * Creates {@link GamebaseException}s.
 */
public final class GamebaseError {

    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int AUTH_USER_CANCELED = 3001;
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;
    public static final int TOAST_IAP_ERROR_PRODUCT = 4005;

    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        // The (String) cast picks the message constructor; a bare null would also match the
        // Throwable one and would not compile.
        return new GamebaseException(domain, code, (String) null);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        // The message is taken from the cause, or is null when the cause is null.
        return new GamebaseException(domain, code, cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return new GamebaseException(domain, code, message);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        return new GamebaseException(domain, code, message, cause);
    }

    /** Whether the user cancelled: a login (3001) or a purchase (4002). */
    public static boolean isCanceled(GamebaseException exception) {
        // A null exception counts as code 0, so it is never a cancel.
        int code = exception == null ? 0 : exception.getCode();
        return code == AUTH_USER_CANCELED || code == 4002;
    }

    /** Whether it wraps an outside library's error: sign-in (3009), store (4201) or push (5101). */
    public static boolean isExternalLibraryError(GamebaseException exception) {
        // The same null rule applies here, so null gives false.
        int code = exception == null ? 0 : exception.getCode();
        return code == 3009 || code == 4201 || code == 5101;
    }
}
