// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A mod fluid whose source, bucket and block are registry entries found through suppliers. */
public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected BaseFlowingFluid(Properties properties) { this.properties = properties; }

    @Override public Fluid getSource() { return properties.still.get(); }
    @Override public Item getBucket() { return properties.bucket == null ? Items.AIR : properties.bucket.get(); }

    @Override
    protected BlockState createLegacyState(FluidState state) {
        // Gives the block's default state, without the LiquidBlock.LEVEL value that NeoForge sets
        // from the fluid state.
        return properties.block == null ? Blocks.AIR.defaultBlockState() : properties.block.get().defaultBlockState();
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }
        @Override public boolean isSource(FluidState state) { return true; }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }

    public static class Properties {
        private final Supplier<? extends Fluid> still;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;

        /**
         * The fluid type and flowing suppliers are ignored here, while NeoForge keeps both for
         * getFluidType and getFlowing.
         */
        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.still = still;
        }

        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
    }
}
