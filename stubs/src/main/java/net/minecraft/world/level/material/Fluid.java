// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.material;

/** A kind of fluid. */
public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }

    /** The block this fluid stands as in the level; air for fluids without one. */
    protected net.minecraft.world.level.block.state.BlockState createLegacyState(FluidState state) {
        return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    /** The bucket that holds this fluid; air for fluids without one. */
    public net.minecraft.world.item.Item getBucket() { return net.minecraft.world.item.Items.AIR; }

    public boolean isSource(FluidState state) { return false; }
}
