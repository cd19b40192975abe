/*
 * Subclasses inherit JSON conversion through JsonUtil; fromJson is static, so the caller must pass
 * the target class.
 */
package com.pridalio.android.gamebase.base;

/**
 * Base of the SDK's data objects: each converts to and from JSON (JsonUtil).
 */
public abstract class ValueObject {

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtil.fromJson(json, clazz);
    }
}
