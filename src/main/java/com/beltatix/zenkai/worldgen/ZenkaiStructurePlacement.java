package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModDimensions;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Las estructuras únicas de cada dimensión: si ya están colocadas (marca en la dimensión, o marca
 * antigua del Overworld, que se migra una sola vez) y cómo volver a permitir su colocación.
 */
public final class ZenkaiStructurePlacement {
    /** A one-off structure: the dimension it lives in and the flag that marks it placed. */
    private record Site(ResourceKey<Level> dimension, String flag) {}

    private static final Map<String, Site> SITES = Map.of(
            "otherworld", new Site(ModDimensions.OTHERWORLD_LEVEL, "otherworld_palace"));

    private ZenkaiStructurePlacement() {}

    /**
     * True when {@code key} is marked in the level's own data. An old mark in the Overworld data still
     * counts: it is copied to the level and removed from the Overworld, so it migrates only once.
     */
    public static boolean isPlaced(MinecraftServer server, ServerLevel level, String key) {
        DimensionStructureData data = DimensionStructureData.get(level);
        if (data.isPlaced(key)) return true;
        ZenkaiWorldData legacy = ZenkaiWorldData.get(server);
        if (!legacy.isPlaced(key)) return false;
        data.markPlaced(key);
        legacy.unmarkPlaced(key);
        return true;
    }

    /**
     * Clears a structure's placed mark so it is placed again. A mark already set is only cleared with
     * {@code force}; without it the reply just says force is needed. One message line per outcome.
     */
    public static List<Component> restore(MinecraftServer server, String structure, boolean force) {
        Site site = SITES.get(structure);
        if (site == null) return List.of(Component.literal("Estructura desconocida: " + structure));
        ServerLevel level = server.getLevel(site.dimension());
        if (level == null) {
            return List.of(Component.literal("Dimensión " + site.dimension().location() + " no disponible: no se hace nada"));
        }
        if (isPlaced(server, level, site.flag()) && !force) {
            return List.of(Component.literal("'" + structure + "' ya está colocada: usa force para volver a colocarla"));
        }
        DimensionStructureData.get(level).unmarkPlaced(site.flag());
        return List.of(Component.literal("'" + structure + "' se volverá a colocar"));
    }
}
