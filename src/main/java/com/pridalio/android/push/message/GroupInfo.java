/*
 * Read-only view over a message's group JSON; both getters return an empty string, never null,
 * when the key is absent.
 */
package com.pridalio.android.push.message;

import org.json.JSONObject;

/**
 * {"key", "description"}: notifications with one key are grouped under a summary.
 */
public class GroupInfo {

    private final JSONObject json;

    GroupInfo(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return json.optString("key");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
