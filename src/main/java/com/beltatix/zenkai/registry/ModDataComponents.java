/*
 * Declares the mod's item data component types in a deferred register; its one entry holds a
 * resource location and is built with only a network stream codec and no persistent codec.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Componentes de datos de los ítems del mod. */
public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * Holders from this register resolve only after its registry event has run, so calling
     * HAIR_STYLE.get() earlier fails.
     */
    public static final DeferredRegister<DataComponentType<?>> REGISTER =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, Zenkai.MODID);

    /** Peinado que lleva un ítem de pelo. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> HAIR_STYLE =
            REGISTER.register("hair_style", () -> DataComponentType.<ResourceLocation>builder()
                    .networkSynchronized(ResourceLocation.STREAM_CODEC).build());
}
