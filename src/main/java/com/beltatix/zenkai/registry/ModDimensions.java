/*
 * Holds only the resource key naming the Otherworld dimension; the level itself comes from data
 * and is looked up from the server by this key.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** La dimensión del Otromundo (data/zenkai/dimension/otherworld.json). */
public final class ModDimensions {
    public static final ResourceKey<Level> OTHERWORLD_LEVEL =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, "otherworld"));

    private ModDimensions() {}
}
