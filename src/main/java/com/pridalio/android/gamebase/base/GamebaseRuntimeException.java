package com.pridalio.android.gamebase.base;

/**
 * An unchecked SDK failure, e.g. a module that cannot be created.
 */
public class GamebaseRuntimeException extends RuntimeException {
    public GamebaseRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
