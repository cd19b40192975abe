/*
 * Looks up a resource id by name and type in the app's own package through
 * Resources.getIdentifier; ResourceUtil and Utility both forward to it.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;

public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * The id of the app's resource of that name and type; 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
