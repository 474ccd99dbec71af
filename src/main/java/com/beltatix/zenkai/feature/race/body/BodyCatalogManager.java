/*
 * Builds the body option catalog from datapack JSON and sends it to clients. On each server
 * reload, the Loader reads every JSON file under the folder in prepare and turns each one into a
 * BodyOptionDef keyed by a namespaced id. Its apply step then swaps the whole map into
 * BodyCatalog. On datapack sync, the current BodyCatalog contents go out in a
 * BodyCatalogSyncPacket. A file that fails to load is logged and left out.
 */
package com.beltatix.zenkai.feature.race.body;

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
 * Carga y sincroniza el catálogo de opciones de cuerpo: recoge todos
 * los {@code zenkai_body_options/<category>/<name>.json} en cada reload
 * del servidor, los publica en {@link BodyCatalog} y los envía a los
 * clientes. La categoría y el nombre se derivan de la carpeta y el
 * archivo.
 */
@EventBusSubscriber(modid = "zenkai")
public final class BodyCatalogManager {

    private BodyCatalogManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-BodyCatalog");
    /**
     * This folder is scanned in every namespace, and its length plus one is cut from each listed
     * path.
     */
    private static final String FOLDER = "zenkai_body_options";

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        BodyCatalogSyncPacket pkt = new BodyCatalogSyncPacket(List.copyOf(BodyCatalog.all()));
        // A player is set when one client joins. Without one, the sync follows a reload and every
        // connected player gets the catalog.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), pkt, new CustomPacketPayload[0]);
        } else {
            PacketDistributor.sendToAllPlayers(pkt, new CustomPacketPayload[0]);
        }
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, BodyOptionDef>> {
        @Override
        protected @NotNull Map<ResourceLocation, BodyOptionDef> prepare(
                @NotNull ResourceManager rm,
                @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, BodyOptionDef> out = new LinkedHashMap<>();
            Map<ResourceLocation, Resource> found = rm.listResources(FOLDER,
                    loc -> loc.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
                ResourceLocation file = entry.getKey();
                String rel = file.getPath().substring(FOLDER.length() + 1,
                        file.getPath().length() - ".json".length());
                int slash = rel.indexOf('/');
                // A file directly in the folder (slash is -1) or a path starting with a slash
                // (slash is 0) has no category and is skipped.
                if (slash <= 0) {
                    LOGGER.warn("[Zenkai] Opción de cuerpo fuera de una categoría, ignorada: {}", file);
                    continue;
                }
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), rel);
                try (BufferedReader reader = entry.getValue().openAsReader()) {
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    out.put(id, BodyOptionDef.parse(id, rel.substring(0, slash), o,
                            msg -> LOGGER.warn("[Zenkai] Opción de cuerpo {}: {}", file, msg)));
                } catch (Exception ex) {
                    // A read, JSON or parse failure, such as a root that is not an object, drops
                    // only this file and the loop goes on.
                    LOGGER.error("[Zenkai] No se pudo leer la opción de cuerpo {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull Map<ResourceLocation, BodyOptionDef> options,
                @NotNull ResourceManager rm,
                @NotNull ProfilerFiller profiler) {
            // The new map is published in a single assignment, so readers see either the old
            // catalog or the whole new one.
            BodyCatalog.replaceAll(options);
            LOGGER.info("[Zenkai] Opciones de cuerpo cargadas: {}.", options.size());
        }
    }
}
