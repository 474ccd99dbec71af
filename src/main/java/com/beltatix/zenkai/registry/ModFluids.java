/*
 * Registers the Hfil boiling water as a fluid type plus a source and a flowing fluid, in two
 * separate deferred registers. Both fluids are built from properties(), which ties the type, the
 * two fluids, the bucket item and the liquid block together through their holders.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Fluidos del mod: el agua hirviendo del Hfil (fuente y corriente), con su cubo y su bloque. */
public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, Zenkai.MODID);
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, Zenkai.MODID);

    /**
     * canExtinguish(true) lets the fluid put out burning entities the way water does, even though
     * its temperature is set to 373.
     */
    public static final DeferredHolder<FluidType, FluidType> HFIL_BOILING_WATER_TYPE = FLUID_TYPES.register("hfil_boiling_water",
            () -> new FluidType(FluidType.Properties.create().temperature(373).canExtinguish(true)));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HFIL_BOILING_WATER = FLUIDS.register("hfil_boiling_water",
            () -> new BaseFlowingFluid.Source(properties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> HFIL_BOILING_WATER_FLOWING = FLUIDS.register("flowing_hfil_boiling_water",
            () -> new BaseFlowingFluid.Flowing(properties()));

    private ModFluids() {}

    /**
     * Passes holders rather than values, so the source and the flowing fluid can name each other,
     * the bucket and the block before any of them exists; each is resolved only when the fluid
     * asks for it. Called once per fluid, so the source and the flowing fluid each get their own
     * Properties instance.
     */
    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(HFIL_BOILING_WATER_TYPE, HFIL_BOILING_WATER, HFIL_BOILING_WATER_FLOWING)
                .bucket(ModItems.HFIL_BOILING_WATER_BUCKET).block(ModBlocks.HFIL_BOILING_WATER_BLOCK);
    }
}
