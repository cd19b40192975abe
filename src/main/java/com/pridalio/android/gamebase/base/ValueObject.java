package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * Base of the SDK's data objects: each converts to and from JSON with Gson.
 */
public abstract class ValueObject {

    private static final Gson GSON = new Gson();

    public String toJsonString() {
        return GSON.toJson(this);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
