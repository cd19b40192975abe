/*
 * Reads and writes strings and longs in a private SharedPreferences file named at construction,
 * looking the file up again on every call.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in the app's private preferences file of the given name.
 */
public class SecurePreferences {

    private final Context context;
    private final String name;

    public SecurePreferences(Context context, String name) {
        // Holding the application context rather than the one given keeps an activity from being
        // retained by this object.
        this.context = context.getApplicationContext();
        this.name = name;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right afterwards already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
