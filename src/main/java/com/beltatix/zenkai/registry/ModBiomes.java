/*
 * Declares six biome resource keys in the mod namespace through key(); the class registers nothing
 * and cannot be instantiated.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Los biomas del Otromundo; cada clave nombra un JSON de data/zenkai/worldgen/biome. */
public final class ModBiomes {
    public static final ResourceKey<Biome> OTHERWORLD = key("otherworld");
    public static final ResourceKey<Biome> HFIL_NEEDLE_WASTES = key("hfil_needle_wastes");
    public static final ResourceKey<Biome> HFIL_BLOOD_SHORE = key("hfil_blood_shore");
    public static final ResourceKey<Biome> HFIL_CINDER_DUNES = key("hfil_cinder_dunes");
    public static final ResourceKey<Biome> HFIL_FROZEN_LAKE = key("hfil_frozen_lake");
    public static final ResourceKey<Biome> HFIL_JANEMBA_RIFT = key("hfil_janemba_rift");

    private ModBiomes() {}

    /**
     * Each path is joined to Zenkai.MODID under the biome registry, e.g. key("otherworld") gives
     * MODID:otherworld, so the path has to match the JSON file name.
     */
    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, name));
    }
}
