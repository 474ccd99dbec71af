/*
 * Loads every JSON file under the zenkai_forms data folder on each datapack reload and passes the
 * id-to-text map to FormDef.replaceAllFromRaw, which parses it and keeps only the valid entries.
 * When datapacks sync, it sends those kept raw texts to players so clients can build the same
 * catalogue. Reading happens in prepare, and the catalogue is replaced in apply, so the packet
 * built in onDatapackSync carries whatever the last finished reload accepted.
 */
package com.beltatix.zenkai.feature.forms;

import java.io.BufferedReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.resources.FileToIdConverter;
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
 * Carga las fichas de formas {@code data/<ns>/zenkai_forms/**​/*.json} y las envía crudas a los clientes.
 */
@EventBusSubscriber(modid = "zenkai")
public final class FormDefManager {
    private FormDefManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Forms");

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // FileToIdConverter.json removes the folder prefix and the .json suffix, so
        // data/zenkai/zenkai_forms/saiyan/ssj1.json becomes the id zenkai:saiyan/ssj1.
        event.addListener(new RawLoader("zenkai_forms", FormDef::replaceAllFromRaw));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // FormDef.raw() is an unmodifiable view. Copying it into a LinkedHashMap gives the packet
        // its own map while keeping the server's catalogue order.
        FormDefSyncPacket pkt = new FormDefSyncPacket(new LinkedHashMap<>(FormDef.raw()));
        // A non-null player means one player is joining, so only that player receives the packet.
        // A null player means a reload, so every connected player receives it.
        if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        else PacketDistributor.sendToAllPlayers(pkt);
    }

    /** Lee los JSON crudos de una carpeta de datapack (id de archivo → texto) y se los pasa a {@code apply}. */
    public static final class RawLoader extends SimplePreparableReloadListener<Map<ResourceLocation, String>> {
        private final String folder;
        private final FileToIdConverter files;
        private final Consumer<Map<ResourceLocation, String>> apply;

        public RawLoader(String folder, Consumer<Map<ResourceLocation, String>> apply) {
            this.folder = folder;
            this.files = FileToIdConverter.json(folder);
            this.apply = apply;
        }

        @Override
        protected @NotNull Map<ResourceLocation, String> prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, String> out = new LinkedHashMap<>();
            // A file that cannot be opened or read is logged and skipped, and the rest of the
            // folder still loads.
            for (Map.Entry<ResourceLocation, Resource> e : files.listMatchingResources(rm).entrySet()) {
                try (BufferedReader reader = e.getValue().openAsReader()) {
                    // Joining the lines with "\n" rebuilds the text with uniform line endings,
                    // which is harmless to the JSON parser.
                    out.put(files.fileToId(e.getKey()), reader.lines().collect(Collectors.joining("\n")));
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer {}: {}", e.getKey(), ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull Map<ResourceLocation, String> raw, @NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            apply.accept(raw);
            // raw.size() counts the files that were read, including any that replaceAllFromRaw
            // then drops as invalid.
            LOGGER.info("[Zenkai] {}: {} definición(es) leída(s).", folder, raw.size());
        }
    }
}
