package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * A data object that the SDK hands on as JSON.
 */
public class ValueObject {

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
