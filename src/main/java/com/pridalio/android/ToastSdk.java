/*
 * Starts the shared core once per application, reads the server's base URL from the app's manifest
 * each time it is asked, and gives every server client the same HTTP client. GamebaseCore.activate
 * calls initialize first and then getServerUrl to build its socket.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.OkHttpClient;

/**
 * The SDK's start, and the one reader of the server setting that every client of the platform's
 * servers (log collector, launching, indicator, push, purchase, Gamebase) takes its address from.
 */
public final class ToastSdk {

    public static final String SERVER_URL_KEY = "com.pridalio.sdk.ServerUrl";

    /**
     * One OkHttp client for the whole process, built when the class loads, so every server client
     * reuses its connection pool and dispatcher.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private static Context initializedContext;

    private ToastSdk() {
    }

    /**
     * Starts the core once for the application.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        // Application contexts are compared by identity, so a repeat call from any activity or
        // service of the same app is ignored; the class lock keeps two threads from both starting
        // the core.
        if (appContext != initializedContext) {
            initializedContext = appContext;
            ToastCore.getInstance().initialize(appContext);
        }
    }

    /**
     * The platform server's base URL from the manifest meta-data {@link #SERVER_URL_KEY}.
     */
    public static String getServerUrl(Context context) {
        try {
            // Bundle.getString gives null when the manifest has meta-data but no entry under this
            // key, so callers can receive a null URL.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The HTTP client that the SDK's server clients share.
     */
    public static OkHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }
}
