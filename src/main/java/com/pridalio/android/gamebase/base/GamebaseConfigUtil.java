/*
 * Looks up a public static String by reflection. A missing class or field follows ignoreMissing,
 * while a field that exists but is not a static String always gives null.
 */
package com.pridalio.android.gamebase.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the SDK's constants by class and field name, so that modules can be looked up without
 * depending on them.
 */
public final class GamebaseConfigUtil {

    private GamebaseConfigUtil() {
    }

    /**
     * The value of a static String field, or null when it is not one. With ignoreMissing, a missing
     * class or field gives null as well; without it, it throws IllegalArgumentException.
     */
    public static String getStaticField(String className, String fieldName, boolean ignoreMissing) {
        try {
            // getField sees public fields only, and Class.forName runs the class's static
            // initializers.
            Field field = Class.forName(className).getField(fieldName);
            // For example, a public static int field exists but still gives null.
            boolean isConstant = Modifier.isStatic(field.getModifiers()) && field.getType() == String.class;
            return isConstant ? (String) field.get(null) : null;
        } catch (ReflectiveOperationException e) {
            if (ignoreMissing) {
                return null;
            }
            throw new IllegalArgumentException(className + "." + fieldName, e);
        }
    }
}
