package com.beltatix.zenkai.feature.skilltree;

import java.io.BufferedReader;
import java.util.LinkedHashMap;
import java.util.Map;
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
 * Carga (y envía a los clientes) los nodos del árbol de skills definidos como DATO:
 * {@code data/<ns>/zenkai_skill_tree/**​/*.json}. La sincronización va por RAW (JSON crudo),
 * que el cliente parsea igual que el servidor.
 */
@EventBusSubscriber(modid = "zenkai")
public final class SkillTreeDataManager {

    private SkillTreeDataManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-SkillTree");
    /**
     * A file at data/<ns>/zenkai_skill_tree/a/b.json gets the id <ns>:a/b.
     */
    private static final FileToIdConverter FILES =
            FileToIdConverter.json("zenkai_skill_tree");

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh Loader is added every time reload listeners are gathered, so each datapack
        // reload reads the files again.
        event.addListener(new Loader());
    }

    /** Sincroniza los JSON crudos al jugador que entra, o a todos si el evento no trae jugador. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        SkillTreeDataSyncPacket pkt = new SkillTreeDataSyncPacket(
                new LinkedHashMap<>(SkillTreeData.raw()));
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        } else {
            PacketDistributor.sendToAllPlayers(pkt);
        }
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, String>> {
        @Override
        @NotNull
        protected Map<ResourceLocation, String> prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            // Se recogen los JSON CRUDOS (sin parsear): es lo que viaja en el sync a los clientes.
            Map<ResourceLocation, String> out = new LinkedHashMap<>();
            // prepare only reads the text. Parsing waits for apply, so the exact text that was
            // read is also what gets synced.
            for (Map.Entry<ResourceLocation, Resource> e : FILES.listMatchingResources(rm).entrySet()) {
                // A file that cannot be read is logged and skipped, and the remaining files still
                // load.
                try (BufferedReader reader = e.getValue().openAsReader()) {
                    // Joining with "\n" normalizes line endings. The content is parsed as JSON, so
                    // this does not change its meaning.
                    out.put(FILES.fileToId(e.getKey()), reader.lines().collect(Collectors.joining("\n")));
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer {}: {}", e.getKey(), ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull Map<ResourceLocation, String> raw, @NotNull ResourceManager rm,
                              @NotNull ProfilerFiller profiler) {
            // The whole tree is replaced at once. Files that fail to parse are dropped here rather
            // than in prepare.
            SkillTreeData.replaceAllFromRaw(raw);
            LOGGER.info("[Zenkai] Nodos del árbol con datos: {}.", SkillTreeData.all().size());
        }
    }
}
