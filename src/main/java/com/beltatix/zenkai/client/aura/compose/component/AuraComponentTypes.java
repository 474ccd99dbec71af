package com.beltatix.zenkai.client.aura.compose.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Registro tipo → config. Añadir un tipo nuevo: su motor, su config y una línea
 * aquí.
 */
public final class AuraComponentTypes {

    private AuraComponentTypes() {
    }

    /**
     * Insertion order is kept, so ids() and the unknown-type error list the types in the order
     * they are registered here.
     */
    private static final Map<String, Function<JsonObject, AuraComponentConfig>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("motes", MoteComponent.Config::parse);
        TYPES.put(ElectricityComponent.TYPE, ElectricityComponent.Config::parse);
        TYPES.put("wisps", WispComponent.Config::parse);
        TYPES.put("shell", ShellComponent.Config::parse);
        TYPES.put("strands", StrandComponent.Config::parse);
        TYPES.put("sheets", FlameSheetComponent.Config::parse);
    }

    /** Ids de tipo conocidos (sin {@code zenkai:}). */
    public static Set<String> ids() {
        // This is a view backed by the registry, not a copy.
        return TYPES.keySet();
    }

    /** Parsea {@code {"type": "motes", ...}} al config tipado. Tipo desconocido = {@link JsonParseException}. */
    public static AuraComponentConfig parse(JsonObject json) {
        if (!json.has("type")) {
            throw new JsonParseException("componente sin \"type\"");
        }
        // The "type" value may come with or without the zenkai: prefix; a value that is not a JSON
        // primitive makes Gson throw.
        String type = strip(json.get("type").getAsString());
        Function<JsonObject, AuraComponentConfig> parser = TYPES.get(type);
        if (parser == null) {
            throw new JsonParseException("tipo de componente desconocido: " + type
                    + " (existen: " + TYPES.keySet() + ")");
        }
        // The parser receives the whole object, "type" included; unknownKeys skips that key for
        // this reason.
        return parser.apply(json);
    }

    // Helpers de lectura con default para los parsers de cada componente.

    /** Quita el espacio de nombres si vino en el JSON: {@code zenkai:motes} → {@code motes}. */
    public static String strip(String id) {
        // Only the exact zenkai: prefix is removed, so an id in any other namespace stays as it is
        // and fails as unknown.
        return id.startsWith("zenkai:") ? id.substring("zenkai:".length()) : id;
    }

    public static float f(JsonObject o, String key, float def) {
        // A key that is present but not numeric makes Gson throw instead of falling back to def.
        return o.has(key) ? o.get(key).getAsFloat() : def;
    }

    /** {@code [min, max]} o un escalar exacto. */
    public static float[] range(JsonObject o, String key, float min, float max) {
        if (!o.has(key)) {
            return new float[]{min, max};
        }
        JsonElement e = o.get(key);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            if (a.size() != 2) {
                throw new JsonParseException(key + " debe ser [min, max]");
            }
            float lo = a.get(0).getAsFloat();
            float hi = a.get(1).getAsFloat();
            // A reversed pair is reordered, so [1.2, 0.5] gives {0.5, 1.2}. A scalar 0.8 gives
            // {0.8, 0.8}.
            return new float[]{Math.min(lo, hi), Math.max(lo, hi)};
        }
        float v = e.getAsFloat();
        return new float[]{v, v};
    }

    public static String s(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    /** Claves desconocidas (excepto {@code type}) separadas por comas, o {@code null} si no hay ninguna. */
    @Nullable
    public static String unknownKeys(JsonObject o, Set<String> known) {
        StringBuilder sb = null;
        for (String k : o.keySet()) {
            // "type" is never reported, because every component object carries it.
            if (!k.equals("type") && !known.contains(k)) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(", ");
                }
                sb.append(k);
            }
        }
        return sb == null ? null : sb.toString();
    }
}
