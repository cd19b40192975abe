/*
 * Converts between JSON and Java values in two ways. org.json objects become plain maps and lists,
 * or maps become JSON text, while Gson turns any object into text and back. toMap and toValue
 * recurse into each other to any depth.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    /**
     * One Gson instance is shared by all calls, and Gson is safe to use from several threads.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /**
     * The object's members, with nested objects as maps and arrays as lists; null for null.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        // This is a HashMap, so the order of the keys in the JSON is not kept.
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, so such keys map to that sentinel, not
            // to Java null.
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    public static JSONObject toJSONObject(Map<String, ?> map) {
        return new JSONObject(map);
    }

    /** The JSON text of a map, through org.json. */
    public static String toJSONString(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }

    /** The JSON text of any object, through Gson. */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object of that class read from the JSON text; null for null text. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Malformed text throws Gson's JsonSyntaxException rather than giving null.
        return GSON.fromJson(json, clazz);
    }
}
