/*
 * Each call that finds a problem returns a new INVALID_PARAMETER error naming the parameter, so a
 * caller can pass it on as it is.
 */
package com.pridalio.android.gamebase.base;

/**
 * Checks a parameter without throwing: the problem comes back as an error, or null when there is
 * none.
 */
public final class ParameterValidator {

    private static final String DOMAIN = "com.pridalio.android.gamebase.base.ParameterValidator";

    private ParameterValidator() {
    }

    /** An INVALID_PARAMETER error when the value is null or an empty string. */
    public static GamebaseException validate(Object value, String name) {
        // Only an empty String fails: " " passes, as does any non-String value such as an empty
        // list.
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            return new GamebaseException(DOMAIN, GamebaseError.INVALID_PARAMETER, name + " is null or empty");
        }
        return null;
    }
}
