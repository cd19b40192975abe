/*
 * These static helpers give the plugin classes a shared log tag, error domains, log prefixes and
 * error replies.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public final class GamebasePluginUtil {

    /**
     * The tag is public and non-final, so any assignment changes it for every later log that reads
     * it.
     */
    public static String tag = "GamebasePlugin";

    private GamebasePluginUtil() {
    }

    public static String makeDomain(String className) {
        return "com.pridalio.android.gamebase.plugin." + className;
    }

    public static String makePrefix(String className) {
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }

    /**
     * The reply carries only the error, and its jsonData and extraData are null.
     */
    public static NativeMessage makeErrorMessage(String scheme, int handle, int errorCode, String domain, Exception e) {
        return new NativeMessage(scheme, handle, GamebaseError.newError(domain, errorCode, e), null, null);
    }
}
