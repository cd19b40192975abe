/*
 * Forwards the not-null and not-null-or-empty argument checks to Validate, passing the message on,
 * so a failed check throws what Validate throws.
 */
package com.pridalio.android.gamebase.base;

import com.pridalio.android.util.Validate;

/** Argument checks that throw, under the names the logger's entries use. */
public final class ValidationUtil {

    private ValidationUtil() {
    }

    public static void checkNotNull(Object value, String message) {
        Validate.notNull(value, message);
    }

    public static void checkNotNullOrEmpty(String value, String message) {
        Validate.notNullOrEmpty(value, message);
    }
}
