/*
 * Builds the hair catalog during each datapack reload and mirrors it to clients on datapack sync.
 * Loader.prepare reads single-style files first and then pack files into insertion-ordered maps,
 * so putIfAbsent lets the earliest definition of an id win. apply logs form overrides that point
 * nowhere and hands both maps to HairCatalog.replaceAll. onDatapackSync snapshots whatever
 * HairCatalog holds and sends it to one player or to everyone. A file that fails to read or parse
 * is logged and skipped, so a single bad file does not abort the reload.
 */
package com.beltatix.zenkai.feature.race.hair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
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

/**
 * Loads hair styles from datapack JSON and mirrors them to clients.
 *
 * <p>Two sources are merged:
 * <ul>
 *   <li>{@code zenkai_hair_styles/**.json} — one style each;</li>
 *   <li>{@code zenkai_hair_packs/**.json} — many styles + their folder ({@link HairPacks}).</li>
 * </ul>
 * Single-style files are read first; a pack style whose id is already loaded is ignored and logged.
 */
@EventBusSubscriber(modid = "zenkai")
public final class HairCatalogManager {
    private HairCatalogManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-HairCatalog");
    /**
     * Style ids are the file paths relative to this directory, with ".json" removed.
     */
    private static final String FOLDER = "zenkai_hair_styles";
    private static final String PACKS = "zenkai_hair_packs";

    private record Loaded(Map<ResourceLocation, HairStyleDef> styles,
                          Map<ResourceLocation, HairFolderDef> folders) {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh Loader is registered with every reload event.
        event.addListener(new Loader());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // List.copyOf freezes the current catalog values, so the packet does not see a later
        // replaceAll.
        HairCatalogSyncPacket pkt = new HairCatalogSyncPacket(
                List.copyOf(HairCatalog.all()),
                List.copyOf(HairCatalog.allFolders()));
        // A non-null player means a single player is being synced; null means the sync goes to
        // every connected player.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        } else {
            PacketDistributor.sendToAllPlayers(pkt);
        }
    }

    /**
     * prepare runs as the background half of the reload and returns the maps; apply then publishes
     * them on the game thread.
     */
    private static final class Loader extends SimplePreparableReloadListener<Loaded> {
        @Override
        @NotNull
        protected Loaded prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            // Insertion order matters here only for deciding which duplicate wins;
            // HairCatalog.replaceAll copies these maps without keeping it.
            Map<ResourceLocation, HairStyleDef> out = new LinkedHashMap<>();
            Map<ResourceLocation, HairFolderDef> folders = new LinkedHashMap<>();

            Map<ResourceLocation, Resource> found = rm.listResources(FOLDER, loc -> loc.getPath().endsWith(".json"));
            for (var entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                // For example, "zenkai:zenkai_hair_styles/long/spiky.json" becomes the id
                // "zenkai:long/spiky".
                String rel = file.getPath().substring((FOLDER + "/").length(), file.getPath().length() - ".json".length());
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), rel);
                try (BufferedReader r = entry.getValue().openAsReader()) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    // The warning consumer tags each parse message with its file. The resource map
                    // has one entry per file, so nothing is overwritten here.
                    out.put(id, HairStyleDef.parse(id, json,
                            msg -> LOGGER.warn("[Zenkai] Peinado {}: {}", file, msg)));
                } catch (Exception ex) {
                    // Any failure here, including JSON that is not an object, skips only this
                    // file.
                    LOGGER.error("[Zenkai] No se pudo leer el peinado {}: {}", file, ex.toString());
                }
            }

            // Packs are read after single-style files, so a single-style definition beats a pack
            // style with the same id.
            readPacks(rm, out, folders);
            return new Loaded(out, folders);
        }

        /**
         * Merges the style packs: each pack adds its folder and its styles; an id that is already loaded
         * keeps its first definition and the duplicate is logged.
         */
        private static void readPacks(ResourceManager rm,
                                      Map<ResourceLocation, HairStyleDef> out,
                                      Map<ResourceLocation, HairFolderDef> folders) {
            Map<ResourceLocation, Resource> packs = rm.listResources(PACKS, loc -> loc.getPath().endsWith(".json"));
            for (var entry : packs.entrySet()) {
                ResourceLocation file = entry.getKey();
                String rel = file.getPath().substring((PACKS + "/").length(), file.getPath().length() - ".json".length());
                ResourceLocation packId = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), rel);
                try (BufferedReader r = entry.getValue().openAsReader()) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    HairPacks.Parsed parsed = HairPacks.parse(packId, json,
                            msg -> LOGGER.warn("[Zenkai] Pack de peinados {}: {}", file, msg));
                    // The folder is recorded even when every style in the pack turns out to be a
                    // duplicate.
                    folders.put(packId, parsed.folder());
                    for (HairStyleDef d : parsed.styles()) {
                        // The first definition of an id wins.
                        if (out.putIfAbsent(d.id(), d) != null) {
                            LOGGER.warn("[Zenkai] Pack de peinados {}: el id {} ya existe, se ignora", file, d.id());
                        }
                    }
                } catch (Exception ex) {
                    // A pack that fails to read or parse contributes neither its folder nor any of
                    // its styles.
                    LOGGER.error("[Zenkai] No se pudo leer el pack de peinados {}: {}", file, ex.toString());
                }
            }
        }

        @Override
        protected void apply(@NotNull Loaded loaded, @NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, HairStyleDef> styles = loaded.styles();
            // Report form overrides that point at styles that do not exist.
            for (HairStyleDef d : styles.values()) {
                for (Map.Entry<ResourceLocation, ResourceLocation> e : d.formOverrides().entrySet()) {
                    // Dangling overrides are only reported and stay in place.
                    // HairCatalog.effectiveStyle looks such a target up as null and falls back to
                    // other choices.
                    if (!styles.containsKey(e.getValue())) {
                        LOGGER.error("[Zenkai] El peinado '{}' manda a '{}' en la forma {}, que no existe",
                                d.id(), e.getValue(), e.getKey());
                    }
                }
            }
            // Each map is copied and swapped in whole through its volatile field, so a reader
            // never sees a half-filled style map.
            HairCatalog.replaceAll(styles, loaded.folders());
            LOGGER.info("[Zenkai] Peinados cargados: {} ({} carpetas de pack).", styles.size(), loaded.folders().size());
        }
    }
}
