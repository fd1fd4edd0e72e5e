// Stand-in for the host app's JSON helper: objects and lists to and from JSON with Gson.
package com.yy.mobile.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T parseJsonObject(JsonElement json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> parseJsonList(JsonArray array, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement item : array) {
                T value = parseJsonObject(item, type);
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /** An empty list for empty or malformed text. */
    public static <T> List<T> parseJsonList(String json, Class<T> type) {
        try {
            return parseJsonList(json == null ? null : GSON.fromJson(json, JsonArray.class), type);
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /** The answer handed to a page's JS callback: {"result":code}. */
    public static String toResultJson(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("result", code);
        return result.toString();
    }

    public static <T> T parseJsonObject(String json, Class<T> type) { return fromJson(json, type); }
}
