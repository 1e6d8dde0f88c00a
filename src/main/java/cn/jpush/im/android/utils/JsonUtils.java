/*
 * Shared Gson helpers for event description text: they read a whole UpdateEntity, or one field of
 * a JSON object.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.tasks.JsonModels.UpdateEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

// Reads group event descriptions; empty or unparsable text gives null (0 for an id).
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static UpdateEntity parseUpdateEntity(String json) {
        try {
            // Gson returns null for empty input, so callers get null both then and on a parse
            // failure.
            return gson.fromJson(json, UpdateEntity.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static long parseOwnerId(String json) {
        JsonElement owner = parseField(json, "owner");
        return null == owner ? 0 : owner.getAsLong();
    }

    public static String parseNickname(String json) {
        JsonElement nickname = parseField(json, "nickname");
        return null == nickname ? null : nickname.getAsString();
    }

    private static JsonElement parseField(String json, String key) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // Only a top-level object is searched; an array, a primitive or an absent key all give
            // null.
            return element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
