/*
 * Loads overlay state definitions from every datapack JSON under zenkai_overlay_states and pushes
 * them to clients. A reload listener parses the files in prepare and then swaps the whole static
 * registry in OverlayStateDef during apply. The datapack sync event then sends a snapshot of that
 * registry either to one player or to everyone.
 */
package com.beltatix.zenkai.feature.skills;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Carga los overlay states desde zenkai_overlay_states/*.json de los datapacks y los sincroniza al cliente. */
@EventBusSubscriber(modid = "zenkai")
public final class OverlayStateManager {
    private OverlayStateManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-OverlayStates");
    private static final String FOLDER = "zenkai_overlay_states";

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The snapshot is copied so the packet does not change if a later reload swaps the
        // registry.
        OverlayStateSyncPacket pkt = new OverlayStateSyncPacket(List.copyOf(OverlayStateDef.all()));
        // A non-null player means a single player is joining; a null player means a reload, so
        // every player is resynced.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        } else {
            PacketDistributor.sendToAllPlayers(pkt);
        }
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<String, OverlayStateDef>> {
        @Override
        protected @NotNull Map<String, OverlayStateDef> prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            Map<String, OverlayStateDef> out = new HashMap<>();
            // Files are listed across all namespaces, and only files ending in .json are read.
            Map<ResourceLocation, Resource> found = rm.listResources(FOLDER, loc -> loc.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                String path = file.getPath();
                // The namespace and extension are dropped from the id:
                // "zenkai_overlay_states/sub/fury.json" becomes "sub/fury", so the same path in
                // two namespaces collides.
                String id = path.substring(FOLDER.length() + 1, path.length() - ".json".length());
                Resource resource = entry.getValue();
                try (BufferedReader reader = resource.openAsReader()) {
                    JsonElement root = JsonParser.parseReader(reader);
                    // When ids collide, the file seen later in the map's iteration replaces the
                    // earlier one, and a warning is logged.
                    OverlayStateDef prev = out.put(id, parse(id, root.getAsJsonObject()));
                    if (prev != null) LOGGER.warn("[Zenkai] Overlay state duplicado '{}': gana {}", id, file);
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer el overlay state {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(Map<String, OverlayStateDef> defs, ResourceManager rm, ProfilerFiller profiler) {
            // The registry is replaced as a whole, so states missing from this load disappear.
            OverlayStateDef.replaceAll(defs);
            LOGGER.info("[Zenkai] Overlay states cargados: {} definición(es).", defs.size());
        }
    }

    /**
     * Missing fields fall back to no aura (-1), priority 0 and no modifiers, and form_modifiers
     * entries that are not objects are skipped.
     */
    private static OverlayStateDef parse(String id, JsonObject o) {
        int auraRgb = readRgb(o, "aura_rgb", -1);
        int priority = o.has("priority") ? o.get("priority").getAsInt() : 0;
        Map<String, Map<String, Double>> formModifiers = new LinkedHashMap<>();
        if (o.has("form_modifiers") && o.get("form_modifiers").isJsonObject()) {
            JsonObject outer = o.getAsJsonObject("form_modifiers");
            for (String outerKey : outer.keySet()) {
                if (!outer.get(outerKey).isJsonObject()) continue;
                JsonObject inner = outer.getAsJsonObject(outerKey);
                Map<String, Double> channels = new LinkedHashMap<>();
                for (String channel : inner.keySet()) {
                    channels.put(channel, inner.get(channel).getAsDouble());
                }
                formModifiers.put(outerKey, channels);
            }
        }
        return new OverlayStateDef(id, auraRgb, priority, formModifiers);
    }

    /** Lee un color como entero o como string "#RRGGBB"/"0xRRGGBB". */
    private static int readRgb(JsonObject o, String key, int fallback) {
        // Only a missing key yields the fallback, because masking below makes every given color
        // non-negative.
        if (!o.has(key)) return fallback;
        JsonElement el = o.get(key);
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            // For example, "#FF8800" becomes "0xFF8800" and decodes to 16746496; the mask keeps 24
            // bits, so a written -1 becomes white, not "no aura".
            return Integer.decode(el.getAsString().trim().replace("#", "0x")) & 0xFFFFFF;
        }
        return el.getAsInt() & 0xFFFFFF;
    }
}
