/*
 * Read-only view over one button's JSON. Only code in the message package can create one.
 */
package com.pridalio.android.push.message;

import org.json.JSONObject;

/**
 * {"buttonType", "name", "hint" (reply), "link" (open URL)}: one notification button.
 */
public class ButtonInfo {

    public enum ButtonType {
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS
    }

    private final JSONObject json;

    ButtonInfo(JSONObject json) {
        this.json = json;
    }

    public ButtonType getButtonType() {
        // optString gives "" for a missing key, so a button without a type, or with an unknown
        // one, makes valueOf throw IllegalArgumentException.
        return ButtonType.valueOf(json.optString("buttonType"));
    }

    public String getName() {
        return json.optString("name");
    }

    public String getHint() {
        return json.optString("hint");
    }

    public String getLink() {
        return json.optString("link");
    }
}
