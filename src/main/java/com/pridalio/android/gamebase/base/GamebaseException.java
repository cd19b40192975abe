/*
 * Errors built by GamebaseError are instances of this class. Its text form is the JSON built by
 * toJsonString, so logs and string templates show the code, domain, message and cause.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error: a numeric code, the domain (the part of the SDK that raised it) and an optional
 * message and cause.
 */
public class GamebaseException extends Exception {

    private final String domain;
    private final int code;

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        // It takes the cause's message, so a wrapped exception reads the same, and a null cause
        // gives a null message.
        this(domain, code, cause == null ? null : cause.getMessage(), cause);
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("domain", domain);
        json.addProperty("message", getMessage());
        if (getCause() != null) {
            // The cause appears as its toString, which is its class name and message, not as
            // nested JSON.
            json.addProperty("cause", getCause().toString());
        }
        return json.toString();
    }

    public JSONObject toJson() throws JSONException {
        // This is built by parsing the Gson text with org.json, so both forms hold the same keys.
        return new JSONObject(toJsonString());
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
