/*
 * NativeMessage is serialized with Gson, which writes every public field, so the field names
 * become the JSON keys.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A reply or event for the engine; the error travels in its JSON form.
 */
public class NativeMessage {
    public String scheme;
    public int handle;
    public String gamebaseError;
    public String jsonData;
    public String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        // The error is stored as JSON text, so the reply carries it as a string nested inside the
        // outer JSON, and it must be parsed twice.
        this.gamebaseError = error == null ? null : error.toJsonString();
        this.jsonData = jsonData;
        this.extraData = extraData;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
