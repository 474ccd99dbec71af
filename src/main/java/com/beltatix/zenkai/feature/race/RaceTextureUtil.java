package com.beltatix.zenkai.feature.race;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Consultas de recursos del cliente para las texturas y modelos de raza, con caché hasta la próxima recarga. */
public final class RaceTextureUtil {
    private RaceTextureUtil() {}

    private static final Map<ResourceLocation, Boolean> EXISTS = new ConcurrentHashMap<>();

    /** ¿Existe el recurso en los packs cargados? */
    public static boolean resourceExists(ResourceLocation id) {
        return EXISTS.computeIfAbsent(id, k -> Minecraft.getInstance().getResourceManager().getResource(k).isPresent());
    }

    /** Se llama en cada recarga de recursos. */
    public static void clearCache() {
        EXISTS.clear();
    }
}
