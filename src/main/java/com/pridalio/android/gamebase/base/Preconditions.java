/*
 * Forwards a not-null argument check to Validate.notNull, so a failed check throws whatever
 * Validate throws, carrying the given message.
 */
package com.pridalio.android.gamebase.base;

import com.pridalio.android.util.Validate;

/** Argument checks that throw, under the name the auth module uses. */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object value, String message) {
        Validate.notNull(value, message);
    }
}
