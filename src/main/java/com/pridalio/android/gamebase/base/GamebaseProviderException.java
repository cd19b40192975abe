package com.pridalio.android.gamebase.base;

/**
 * A provider (an optional SDK module) that cannot be found or created.
 */
public class GamebaseProviderException extends Exception {
    public GamebaseProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
