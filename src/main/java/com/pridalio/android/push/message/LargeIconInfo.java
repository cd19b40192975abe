/*
 * Read-only view over the large icon JSON; getSource gives an empty string when "source" is
 * absent.
 */
package com.pridalio.android.push.message;

import org.json.JSONObject;

/**
 * {"source"}: the URL of the large icon.
 */
public class LargeIconInfo {

    private final JSONObject json;

    LargeIconInfo(JSONObject json) {
        this.json = json;
    }

    public String getSource() {
        return json.optString("source");
    }
}
