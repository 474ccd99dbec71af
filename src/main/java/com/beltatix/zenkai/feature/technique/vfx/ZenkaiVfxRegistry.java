/*
 * Loads technique VFX effect definitions from JSON files in the zenkai_vfx_effects data folder and
 * serves them by id. A Loader is added as a reload listener on each AddReloadListenerEvent. Its
 * prepare step parses each matching file and skips and logs any file that throws, then apply
 * publishes an immutable copy as the shared map. Readers through get and all see either the
 * previous map or the new one in full, because the reference is swapped rather than the map
 * edited. parse and parseParticle fill in defaults for missing keys.
 */
package com.beltatix.zenkai.feature.technique.vfx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry datapack de efectos VFX de técnica. Lee
 * {@code data/<ns>/zenkai_vfx_effects/<id>.json} vía un reload-listener de datos:
 * recarga con {@code /reload}.
 *
 * <p>Forma del JSON:
 * <pre>{@code
 * {
 *   "particles": [
 *     { "type": "ARC", "count": 5, "scale": 1.7, "spread_y": 0.45, "speed": 0.0 },
 *     { "type": "IMPACT", "count": 2, "scale": 1.4, "spread_from_target": true, "speed": 0.42 }
 *   ],
 *   "sound":  { "id": "compat_create_mechanical:block/mechanical_press/block",
 *               "volume": 0.6, "pitch": 1.55 },
 *   "tint":   [ { "t": 0.0, "rgb": "0xFFFFFF" } ]
 * }
 * }</pre>
 * {@code type} mapea al kind IMPACT/SPARK/ARC.
 */
@EventBusSubscriber(modid = "zenkai")
public final class ZenkaiVfxRegistry {
    private ZenkaiVfxRegistry() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-VfxEffects");
    private static final String FOLDER = "zenkai_vfx_effects";
    /**
     * Starts empty, so get returns null for every id until the first reload has applied. Each
     * reload replaces the whole reference, and volatile makes the new map visible to threads that
     * read it.
     */
    private static volatile Map<ResourceLocation, ZenkaiVfxEffect> EFFECTS = Map.of();

    @Nullable
    public static ZenkaiVfxEffect get(ResourceLocation id) {
        // Null means the id was never loaded, including files that failed to parse. VfxStep treats
        // null as a warning and carries on with the sequence.
        return EFFECTS.get(id);
    }

    public static Map<ResourceLocation, ZenkaiVfxEffect> all() {
        // Returns the published immutable map itself. A later reload swaps in a different map
        // rather than changing this one, so a held reference stays a fixed snapshot.
        return EFFECTS;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, ZenkaiVfxEffect>> {
        @Override
        @NotNull
        protected Map<ResourceLocation, ZenkaiVfxEffect> prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, ZenkaiVfxEffect> out = new HashMap<>();
            Map<ResourceLocation, Resource> found = rm.listResources(FOLDER, loc -> loc.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                Resource resource = entry.getValue();
                // Strips the folder prefix plus its slash and the .json suffix. For example,
                // zenkai:zenkai_vfx_effects/burst.json gives id zenkai:burst, and
                // zenkai_vfx_effects/a/b.json keeps the subpath as a/b.
                String rel = file.getPath().substring(FOLDER.length() + 1, file.getPath().length() - ".json".length());
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), rel);
                // Any exception drops only this file while the rest still load. Causes include
                // malformed JSON, a root that is not an object, a field of the wrong type, an
                // invalid sound id or an undecodable rgb.
                try (BufferedReader reader = resource.openAsReader()) {
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    out.put(id, parse(o, id));
                } catch (Exception ex) {
                    // Red de seguridad: un efecto roto no debe tirar toda la recarga.
                    LOGGER.error("[Zenkai] No se pudo leer el efecto VFX {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull Map<ResourceLocation, ZenkaiVfxEffect> defs, @NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            // An empty result clears every effect, so definitions from a previous load do not
            // survive a reload.
            EFFECTS = Map.copyOf(defs);
            LOGGER.info("[Zenkai] Efectos VFX cargados: {} definición(es).", EFFECTS.size());
        }
    }

    private static ZenkaiVfxEffect parse(JsonObject o, ResourceLocation id) {
        List<ZenkaiVfxEffect.ParticleSpec> particles = new ArrayList<>();
        if (o.has("particles") && o.get("particles").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("particles")) {
                if (!el.isJsonObject()) continue;
                ZenkaiVfxEffect.ParticleSpec spec = parseParticle(el.getAsJsonObject(), id);
                if (spec != null) particles.add(spec);
            }
        }
        // The effect is still stored with no particles, so spawning it can only play its sound.
        if (particles.isEmpty()) {
            LOGGER.warn("[Zenkai] Efecto VFX '{}' sin ninguna partícula válida.", id);
        }

        ZenkaiVfxEffect.SoundSpec sound = null;
        if (o.has("sound") && o.get("sound").isJsonObject()) {
            JsonObject s = o.getAsJsonObject("sound");
            if (s.has("id")) {
                // An invalid id throws here, which discards the whole effect through the catch in
                // prepare, not just the sound.
                ResourceLocation soundId = ResourceLocation.parse(s.get("id").getAsString());
                float volume = s.has("volume") ? s.get("volume").getAsFloat() : 1.0f;
                float pitch = s.has("pitch") ? s.get("pitch").getAsFloat() : 1.0f;
                sound = new ZenkaiVfxEffect.SoundSpec(soundId, volume, pitch);
            }
        }

        List<ZenkaiVfxEffect.TintStop> tint = null;
        if (o.has("tint") && o.get("tint").isJsonArray()) {
            tint = new ArrayList<>();
            for (JsonElement el : o.getAsJsonArray("tint")) {
                if (!el.isJsonObject()) continue;
                JsonObject t = el.getAsJsonObject();
                float at = t.has("t") ? t.get("t").getAsFloat() : 0f;
                // Integer.decode accepts hex forms such as 0x or # as well as decimal. The mask
                // keeps the low 24 bits, so "0x1FF8800" becomes 0xFF8800. A missing rgb defaults
                // to white.
                int rgb = t.has("rgb") ? Integer.decode(t.get("rgb").getAsString()) & 0xFFFFFF : 0xFFFFFF;
                tint.add(new ZenkaiVfxEffect.TintStop(at, rgb));
            }
        }
        String frames = o.has("frames") ? o.get("frames").getAsString() : null;
        // Particles are copied into an immutable list. The tint list is passed as built, and it is
        // null when the key is absent or is not an array.
        return new ZenkaiVfxEffect(List.copyOf(particles), sound, tint, frames);
    }

    @Nullable
    private static ZenkaiVfxEffect.ParticleSpec parseParticle(JsonObject p, ResourceLocation ownerId) {
        // A missing type becomes the empty string, which valueOf rejects, so that spec is dropped
        // with a warning while the effect keeps its other particles.
        String typeName = p.has("type") ? p.get("type").getAsString() : "";
        ZenkaiVfxEffect.ParticleSpec.Kind kind;
        try {
            // Matching ignores case, so "arc" resolves to ARC.
            kind = ZenkaiVfxEffect.ParticleSpec.Kind.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            LOGGER.warn("[Zenkai] Tipo de partícula VFX '{}' desconocido en {}", typeName, ownerId);
            return null;
        }
        int count = p.has("count") ? p.get("count").getAsInt() : 1;
        float scale = p.has("scale") ? p.get("scale").getAsFloat() : 1.0f;
        // Defaults to false, which gives the spec no horizontal spread whatever spreadXZ the step
        // passes.
        boolean spreadFromTarget = p.has("spread_from_target") && p.get("spread_from_target").getAsBoolean();
        double spreadY = p.has("spread_y") ? p.get("spread_y").getAsDouble() : 0.0;
        double speed = p.has("speed") ? p.get("speed").getAsDouble() : 0.0;
        return new ZenkaiVfxEffect.ParticleSpec(kind, count, scale, spreadFromTarget, spreadY, speed);
    }
}
