/*
 * Maps resource names to ids through ResourceHelper and ids back to entry names. A name that
 * matches nothing gives 0, and an id that matches nothing gives null.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.res.Resources;

/** The app's resources by name and by id. */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name, String type) {
        return ResourceHelper.getIdentifier(context, name, type);
    }

    /** The entry name of a resource id, e.g. "ic_notification"; null when there is none. */
    public static String getResourceName(Context context, int resourceId) {
        // getResourceEntryName throws Resources.NotFoundException for an unknown id; the exception
        // is caught here, so callers test for null instead.
        try {
            return context.getResources().getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
