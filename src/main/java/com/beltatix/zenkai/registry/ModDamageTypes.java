package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/** Tipos de daño del mod ({@code data/zenkai/damage_type}) y la etiqueta del daño de ki. */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    public static final ResourceKey<DamageType> KI_BLAST = key("ki_blast");
    public static final ResourceKey<DamageType> PARRY = key("parry");
    /** Todo daño que cuenta como ki. */
    public static final TagKey<DamageType> KI_DAMAGE_TAG =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, "ki_damage"));

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, name));
    }
}
