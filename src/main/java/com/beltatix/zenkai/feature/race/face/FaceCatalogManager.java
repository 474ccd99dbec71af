/*
 * Builds the facial feature catalog from datapack JSON and sends it to clients. On each server
 * reload, the Loader lists every JSON file under the folder in prepare and maps the first path
 * segment to a FaceCategory. It parses each file into a FacePartDef keyed by a namespaced id, and
 * apply replaces FaceCatalog with the result. On datapack sync, the current FaceCatalog contents
 * go out in a FaceCatalogSyncPacket. Files in unknown folders or that fail to load are logged and
 * skipped.
 */
package com.beltatix.zenkai.feature.race.face;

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
 * Carga y sincroniza el catálogo de rasgos faciales. Recoge los
 * {@code data/<ns>/zenkai_face_parts/<category>/<name>.json} en cada
 * reload del servidor, los publica en {@link FaceCatalog} y los envía a
 * los clientes. Los archivos fuera de una categoría conocida se ignoran.
 */
@EventBusSubscriber(modid = "zenkai")
public final class FaceCatalogManager {

    private FaceCatalogManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-FaceCatalog");
    private static final String FOLDER = "zenkai_face_parts";

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh Loader is added for each reload event, so every reload reads the folder anew.
        event.addListener(new Loader());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Takes an immutable snapshot of the catalog values for the payload.
        FaceCatalogSyncPacket pkt = new FaceCatalogSyncPacket(List.copyOf(FaceCatalog.all()));
        // With a player, this is one client joining. Without one, it follows a reload and goes to
        // every connected player.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), pkt, new CustomPacketPayload[0]);
        } else {
            PacketDistributor.sendToAllPlayers(pkt, new CustomPacketPayload[0]);
        }
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, FacePartDef>> {
        @Override
        protected @NotNull Map<ResourceLocation, FacePartDef> prepare(
                @NotNull ResourceManager rm,
                @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, FacePartDef> out = new LinkedHashMap<>();
            Map<ResourceLocation, Resource> found = rm.listResources(FOLDER,
                    loc -> loc.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                // La CATEGORÍA es la carpeta (primer segmento de la ruta); el NOMBRE
                // viene de la ruta, no del JSON.
                String rel = file.getPath().substring(FOLDER.length() + 1,
                        file.getPath().length() - ".json".length());
                int slash = rel.indexOf('/');
                // Only a known folder gives a category, matched case-insensitively by byKey. For
                // example, eyes/round gives EYES, while hair/x, a file right in the folder or a
                // path starting with a slash gives null.
                FaceCategory category =
                        slash > 0 ? FaceCategory.byKey(rel.substring(0, slash)) : null;
                if (category == null) {
                    LOGGER.warn("[Zenkai] Rasgo facial fuera de una categoría conocida, ignorado: {}", file);
                    continue;
                }
                // The id is the namespace plus category/name, so equal names in different
                // categories stay distinct entries.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), rel);
                try (BufferedReader reader = entry.getValue().openAsReader()) {
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    out.put(id, FacePartDef.parse(id, category, o,
                            msg -> LOGGER.warn("[Zenkai] Rasgo facial {}: {}", file, msg)));
                } catch (Exception ex) {
                    // Any read, JSON or parse failure drops only this file, and the loop continues
                    // with the rest.
                    LOGGER.error("[Zenkai] No se pudo leer el rasgo facial {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull Map<ResourceLocation, FacePartDef> parts,
                @NotNull ResourceManager rm,
                @NotNull ProfilerFiller profiler) {
            // The new map is published in one assignment, so readers see either the old catalog or
            // the complete new one.
            FaceCatalog.replaceAll(parts);
            LOGGER.info("[Zenkai] Rasgos faciales cargados: {}.", parts.size());
        }
    }
}
