/*
 * Loads the push adapter class by name and builds it through its constructor that takes one
 * String, passing the push type, such as Type.FCM. Any reflective failure becomes a checked
 * GamebaseProviderException that names the type.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.GamebaseProviderException;

/**
 * Creates the push module's adapter, which is present only when the module is built in.
 */
public final class PushProvider {

    private static final String PUSH_ADAPTER = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";

    /**
     * The push types; a type is usable when its module (gamebase.push.&lt;type&gt;) is present.
     */
    public static final class Type {
        public static final String FCM = "FCM";
    }

    private PushProvider() {
    }

    public static GamebaseToastPushable newToastPushable(String pushType) throws GamebaseProviderException {
        try {
            // The adapter class is fixed and only the type argument varies, so without that class
            // every type fails alike.
            return (GamebaseToastPushable) Class.forName(PUSH_ADAPTER).getConstructor(String.class).newInstance(pushType);
        } catch (ReflectiveOperationException e) {
            throw new GamebaseProviderException("No push adapter for " + pushType, e);
        }
    }
}
