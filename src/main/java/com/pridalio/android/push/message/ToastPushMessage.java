/*
 * Turns the provider's flat string map into a message. The map is copied, the known fields are
 * read from the copy, everything else becomes extras, and the rich part is parsed from JSON up
 * front. Only the raw map crosses a Parcel; reading it back runs the constructor again, so extras
 * and rich parts are rebuilt the same way.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message, read from the data that the push provider delivers: "messageId", "title",
 * "body", "badge", "sound" (a raw resource name), "richMessage" (JSON), "analytics" ("true" when
 * opens are reported); every other entry is an extra. It travels in intents as a Parcelable.
 */
public class ToastPushMessage implements Parcelable {

    private static final String[] FIELDS = {"messageId", "title", "body", "badge", "sound", "richMessage", "analytics"};

    private final Map<String, String> data;
    private final Map<String, String> extras = new HashMap<>();
    private final RichMessage richMessage;

    public ToastPushMessage(Map<String, String> data) throws JSONException {
        this.data = new HashMap<>(data);
        // Extras are the data minus the seven known keys; for example, {messageId=m1, title=Hi,
        // coupon=X} yields extras {coupon=X}.
        extras.putAll(data);
        for (String field : FIELDS) {
            extras.remove(field);
        }
        String rich = data.get("richMessage");
        // Because parsing happens here, malformed richMessage JSON fails construction with
        // JSONException instead of failing later in getRichMessage.
        richMessage = rich == null ? null : new RichMessage(new JSONObject(rich));
    }

    public String getMessageId() {
        return data.get("messageId");
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getBody() {
        return data.get("body");
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getBadgeNumber() {
        String badge = data.get("badge");
        // A missing badge counts as 0; a value such as "5" gives 5, and a non-numeric one throws
        // NumberFormatException.
        return badge == null ? 0 : Integer.parseInt(badge);
    }

    public String getSound() {
        return data.get("sound");
    }

    public RichMessage getRichMessage() {
        return richMessage;
    }

    public boolean isAnalyticsEnabled() {
        // parseBoolean is true only for "true" in any letter case; a missing value gives false.
        return Boolean.parseBoolean(data.get("analytics"));
    }

    @Override
    public String toString() {
        return "ToastPushMessage" + data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeMap(data);
    }

    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel parcel) {
            Map<String, String> data = new HashMap<>();
            parcel.readMap(data, String.class.getClassLoader());
            try {
                return new ToastPushMessage(data);
            } catch (JSONException e) {
                // Creator cannot throw checked exceptions, so bad JSON surfaces as an unchecked
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
}
