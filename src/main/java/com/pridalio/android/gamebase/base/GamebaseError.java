package com.pridalio.android.gamebase.base;

/**
 * Creates {@link GamebaseException}s.
 */
public final class GamebaseError {

    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, (String) null);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return new GamebaseException(domain, code, message);
    }
}
