/*
 * Collects the string constants of a class found by name through reflection, and forwards
 * resource-id lookups to ResourceHelper, where 0 means no match.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lookups by name: the string constants of a class and resource ids.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * The values of the public static String fields of a class. With ignoreMissing, a missing class
     * gives an empty list; without it, it throws IllegalArgumentException.
     */
    public static List<String> getStringsInClass(String className, boolean ignoreMissing) {
        List<String> values = new ArrayList<>();
        Field[] fields;
        try {
            // getFields lists every public field, inherited ones included and not only static
            // Strings. Each field's name goes to GamebaseConfigUtil.getStaticField, and only the
            // non-null results are kept, in field order.
            fields = Class.forName(className).getFields();
        } catch (ClassNotFoundException e) {
            if (ignoreMissing) {
                return values;
            }
            throw new IllegalArgumentException(className, e);
        }
        for (Field field : fields) {
            String value = GamebaseConfigUtil.getStaticField(className, field.getName(), true);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    public static int getResourceId(Context context, String name, String type) {
        return ResourceHelper.getIdentifier(context, name, type);
    }

    /**
     * Resources.getIdentifier returns 0 when nothing matches, so any other id counts as found.
     */
    public static boolean isValidResourceId(int resourceId) {
        return resourceId != 0;
    }
}
