/*
 * Read-only view over the media JSON; a missing "source" reads as an empty string and a missing
 * "expandable" as false.
 */
package com.pridalio.android.push.message;

import org.json.JSONObject;

/**
 * {"source", "expandable"}: the URL of the big picture, and whether it hides the large icon when
 * expanded.
 */
public class MediaInfo {

    private final JSONObject json;

    MediaInfo(JSONObject json) {
        this.json = json;
    }

    public String getSource() {
        return json.optString("source");
    }

    public boolean isExpandable() {
        return json.optBoolean("expandable");
    }
}
