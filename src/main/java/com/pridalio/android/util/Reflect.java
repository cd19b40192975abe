/*
 * Thin reflection helpers that look a class up by name, open a declared field of any visibility,
 * and read an int from it.
 */
package com.pridalio.android.util;

import java.lang.reflect.Field;

public final class Reflect {

    private Reflect() {
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * A field declared on the class, made readable whatever its visibility.
     */
    public static Field getField(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on this class, not inherited ones, and throws
        // NoSuchFieldException otherwise.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static int getInt(Object target, Field field) throws IllegalAccessException {
        // For a static field the target is ignored and may be null.
        return field.getInt(target);
    }
}
