/*
 * Offers every subfolder of zenkai/hair_packs under the game directory that holds a pack.mcmeta as
 * a built-in pack, for both client resources and server data. folders() creates the root if
 * needed, then lists the qualifying folders in sorted order. onAddPackFinders registers a
 * repository source that turns each of those folders into a Pack that is required and placed at
 * the top. A folder whose metadata cannot be read is logged and skipped, and an I/O failure on the
 * root yields no packs.
 */
package com.beltatix.zenkai.feature.race.hair;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carpetas-pack de peinados: cada subcarpeta de
 * {@code zenkai/hair_packs/} (en el directorio del juego) con
 * {@code pack.mcmeta} es un pack que se apila encima de los recursos y datos.
 */
@EventBusSubscriber(modid = "zenkai")
public final class HairPackSource {
    private HairPackSource() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-HairPacks");

    public static Path root() {
        return FMLPaths.GAMEDIR.get().resolve("zenkai").resolve("hair_packs");
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        PackType type = event.getPackType();
        // Other pack types are ignored, so hair folders only ever contribute assets and data.
        if (type != PackType.CLIENT_RESOURCES && type != PackType.SERVER_DATA) return;
        // folders() runs each time the source is queried, not once at registration.
        event.addRepositorySource(consumer -> {
            for (Path dir : folders()) {
                String name = dir.getFileName().toString();
                // The pack id is prefixed by folder name, so a folder named spiky becomes pack
                // zenkai_hair/spiky.
                PackLocationInfo info = new PackLocationInfo(
                        "zenkai_hair/" + name,
                        Component.literal("Zenkai hair: " + name),
                        PackSource.BUILT_IN, Optional.empty());
                Pack pack = Pack.readMetaAndCreate(info,
                        new PathPackResources.PathResourcesSupplier(dir),
                        type, new PackSelectionConfig(true, Pack.Position.TOP, false));
                // readMetaAndCreate returns null when the metadata cannot be read. Since folders()
                // already requires pack.mcmeta to exist, this means the file is present but
                // broken.
                if (pack != null) consumer.accept(pack);
                else LOGGER.warn("[Zenkai] {} no es un pack válido (¿falta pack.mcmeta?)", dir);
            }
        });
    }

    /** Carpetas con {@code pack.mcmeta}, orden fijo por nombre. */
    public static List<Path> folders() {
        Path root = root();
        try {
            // Creating the root first gives a fresh install the empty folder and keeps Files.list
            // from failing on a missing directory.
            Files.createDirectories(root);
            try (Stream<Path> s = Files.list(root)) {
                return s.filter(Files::isDirectory)
                        .filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta")))
                        .sorted()
                        .toList();
            }
        } catch (IOException e) {
            // Logged rather than thrown, so an unreadable root leaves loading to continue with no
            // hair packs.
            LOGGER.error("[Zenkai] No se pudo leer {}: {}", root, e.toString());
            return List.of();
        }
    }
}
