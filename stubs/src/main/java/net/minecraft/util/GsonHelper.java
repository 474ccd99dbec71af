// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import org.jetbrains.annotations.Nullable;

/** Typed reads of JSON object members; a missing or wrongly typed member throws JsonSyntaxException. */
public class GsonHelper {
    private GsonHelper() {}

    public static String getAsString(JsonObject json, String key) { return primitive(json, key, "string").getAsString(); }

    public static String getAsString(JsonObject json, String key, @Nullable String fallback) {
        return json.has(key) ? getAsString(json, key) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? primitive(json, key, "Boolean").getAsBoolean() : fallback;
    }

    public static int getAsInt(JsonObject json, String key) { return number(json, key, "Int").getAsInt(); }

    public static int getAsInt(JsonObject json, String key, int fallback) { return json.has(key) ? getAsInt(json, key) : fallback; }

    public static long getAsLong(JsonObject json, String key) { return number(json, key, "Long").getAsLong(); }

    public static double getAsDouble(JsonObject json, String key) { return number(json, key, "Double").getAsDouble(); }

    public static double getAsDouble(JsonObject json, String key, double fallback) {
        return json.has(key) ? getAsDouble(json, key) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject json, String key) {
        JsonElement e = member(json, key, "JsonObject");
        if (!e.isJsonObject()) throw wrongType(key, "JsonObject", e);
        return e.getAsJsonObject();
    }

    public static JsonArray getAsJsonArray(JsonObject json, String key) {
        JsonElement e = member(json, key, "JsonArray");
        if (!e.isJsonArray()) throw wrongType(key, "JsonArray", e);
        return e.getAsJsonArray();
    }

    public static JsonObject convertToJsonObject(JsonElement e, String name) {
        if (!e.isJsonObject()) throw wrongType(name, "JsonObject", e);
        return e.getAsJsonObject();
    }

    private static JsonElement member(JsonObject json, String key, String type) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a " + type);
        return json.get(key);
    }

    private static JsonPrimitive primitive(JsonObject json, String key, String type) {
        JsonElement e = member(json, key, type);
        if (!e.isJsonPrimitive()) throw wrongType(key, type, e);
        return e.getAsJsonPrimitive();
    }

    private static JsonPrimitive number(JsonObject json, String key, String type) {
        JsonPrimitive p = primitive(json, key, type);
        if (!p.isNumber()) throw wrongType(key, type, p);
        return p;
    }

    /**
     * Names only the kind of value found; Minecraft's message also quotes a shortened copy of the
     * value itself.
     */
    private static JsonSyntaxException wrongType(String key, String type, JsonElement e) {
        String was = e.isJsonNull() ? "null" : e.isJsonArray() ? "an array" : e.isJsonObject() ? "an object"
                : e.getAsJsonPrimitive().isNumber() ? "a number" : e.getAsJsonPrimitive().isBoolean() ? "a boolean" : "a string";
        return new JsonSyntaxException("Expected " + key + " to be a " + type + ", was " + was);
    }
}
