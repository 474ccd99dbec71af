package com.beltatix.zenkai.feature.combat.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.ZenkaiAttributes;

import java.io.BufferedReader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registro de arquetipos de entidad (datapack {@code data/<ns>/zenkai_archetypes/<id>.json}).
 *
 * <p>Cada arquetipo define el reparto de atributos base y los multiplicadores de cuerpo y ki.
 * Se cargan con un reload listener registrado en {@link AddReloadListenerEvent}.
 *
 * <p>{@link #get(String)} devuelve el arquetipo pedido; si no existe, cae a {@code balanced} y, si
 * tampoco está, a una definición neutra vacía (mult ×1, sin reparto) — así un JSON
 * mal escrito no rompe la carga, solo sale genérico y se loguea.
 */
@EventBusSubscriber(modid = "zenkai")
public final class EntityArchetypeManager {
    private EntityArchetypeManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-EntityArchetypes");
    /** Carpeta bajo {@code data/<ns>/} donde viven las definiciones. */
    private static final String FOLDER = "zenkai_archetypes";
    /** Arquetipo de respaldo si el referenciado por una entidad no existe. */
    private static final String FALLBACK_NAME = "balanced";

    /**
     * Replaced as a whole on each reload and never mutated in place. It starts empty, so get()
     * before the first reload always returns EMPTY.
     */
    private static volatile Map<String, EntityArchetype> DEFS = Map.of();

    // ===== API pública =====

    /**
     * @return el arquetipo {@code name}; si no existe, {@code balanced}; si tampoco, una
     *         definición neutra vacía (mult ×1). Nunca devuelve {@code null}.
     */
    public static EntityArchetype get(String name) {
        // Read the volatile once so both lookups hit the same map, even if a reload swaps DEFS in
        // between.
        Map<String, EntityArchetype> defs = DEFS;
        // Lookup is lowercase with the ROOT locale so the result does not depend on the server's
        // language. A null name skips straight to the fallback.
        EntityArchetype a = name == null ? null : defs.get(name.toLowerCase(Locale.ROOT));
        if (a != null) return a;
        EntityArchetype fb = defs.get(FALLBACK_NAME);
        return fb != null ? fb : EMPTY;
    }

    /** Definición neutra (sin reparto, mult ×1) usada cuando no hay ni el arquetipo pedido ni el fallback. */
    private static final EntityArchetype EMPTY = new EntityArchetype(
            FALLBACK_NAME, new EnumMap<>(ZenkaiAttributes.class),
            1.0, 1.0);

    // ===== Carga por datapack =====

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh Loader is added each time reload listeners are gathered, so every datapack
        // reload rebuilds DEFS.
        event.addListener(new Loader());
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<String, EntityArchetype>> {
        @Override
        @NotNull
        protected Map<String, EntityArchetype> prepare(@NotNull ResourceManager manager, @NotNull ProfilerFiller profiler) {
            Map<String, EntityArchetype> out = new HashMap<>();
            // listResources recorre también subcarpetas: data/<ns>/zenkai_archetypes/<ruta>.json.
            var found = manager.listResources(FOLDER, loc -> loc.getPath().endsWith(".json"));
            for (var entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                String path = file.getPath();
                // Strips the folder prefix and the extension but keeps subfolders. For example,
                // "zenkai_archetypes/bosses/brute.json" becomes "bosses/brute". The namespace is
                // dropped, so equal paths in two namespaces collide.
                String name = path.substring(FOLDER.length() + 1, path.length() - ".json".length());
                Resource resource = entry.getValue();
                try (BufferedReader reader = resource.openAsReader()) {
                    JsonElement root = JsonParser.parseReader(reader);
                    // getAsJsonObject throws if the root is not an object. The catch below then
                    // skips only this file.
                    EntityArchetype prev = out.put(name, parse(name, root.getAsJsonObject()));
                    // The entry met later in iteration overwrites the earlier one.
                    if (prev != null) LOGGER.warn("[Zenkai] Arquetipo duplicado '{}': gana {}", name, file);
                } catch (Exception ex) {
                    // A broken file is logged and skipped, and the remaining archetypes still
                    // load.
                    LOGGER.error("[Zenkai] No se pudo leer el arquetipo {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(Map<String, EntityArchetype> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // An immutable copy is published in a single write, so readers see either the old set
            // or the new one, never a partial map.
            DEFS = Map.copyOf(loaded);
            LOGGER.info("[Zenkai] Arquetipos de entidad cargados: {} definición(es).", DEFS.size());
        }
    }

    private static EntityArchetype parse(String name, JsonObject json) {
        EnumMap<ZenkaiAttributes, Double> shape = new EnumMap<>(ZenkaiAttributes.class);
        if (json.has("shape") && json.get("shape").isJsonObject()) {
            JsonObject s = json.getAsJsonObject("shape");
            put(shape, ZenkaiAttributes.STRENGTH, s, "str");
            put(shape, ZenkaiAttributes.CONSTITUTION, s, "con");
            put(shape, ZenkaiAttributes.DEXTERITY, s, "dex");
            put(shape, ZenkaiAttributes.WILLPOWER, s, "wil");
            put(shape, ZenkaiAttributes.SPIRIT, s, "spi");
        }
        // Absent multipliers default to 1.0. A non-numeric value throws and drops the whole file.
        double body = json.has("body_mult") ? json.get("body_mult").getAsDouble() : 1.0;
        double ki = json.has("ki_mult") ? json.get("ki_mult").getAsDouble() : 1.0;
        return new EntityArchetype(name, shape, body, ki);
    }

    /**
     * A missing field is stored as 0.0, so every parsed shape holds all five keys, unlike EMPTY,
     * which holds none.
     */
    private static void put(EnumMap<ZenkaiAttributes, Double> shape, ZenkaiAttributes key, JsonObject s, String field) {
        shape.put(key, s.has(field) ? s.get(field).getAsDouble() : 0.0D);
    }
}
