/*
 * Parses the rich-message JSON once, in the constructor, into optional group, large icon, media
 * and button views. The getters then return these as stored.
 */
package com.pridalio.android.push.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rich parts of a message: {"group", "buttons", "largeIcon", "media"}, each optional.
 */
public class RichMessage {

    private final GroupInfo group;
    private final List<ButtonInfo> buttons;
    private final LargeIconInfo largeIcon;
    private final MediaInfo media;

    RichMessage(JSONObject json) {
        JSONObject part = json.optJSONObject("group");
        // Each part is null when its key is absent or is not a JSON object, so callers must check
        // for null before use.
        group = part == null ? null : new GroupInfo(part);
        part = json.optJSONObject("largeIcon");
        largeIcon = part == null ? null : new LargeIconInfo(part);
        part = json.optJSONObject("media");
        media = part == null ? null : new MediaInfo(part);
        JSONArray array = json.optJSONArray("buttons");
        // A missing "buttons" key gives null, while an empty array gives an empty list; entries
        // keep their array order.
        buttons = array == null ? null : new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            buttons.add(new ButtonInfo(array.optJSONObject(i)));
        }
    }

    public GroupInfo getGroup() {
        return group;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    public MediaInfo getMedia() {
        return media;
    }
}
