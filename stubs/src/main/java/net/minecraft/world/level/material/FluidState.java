// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.material;

/** The fluid in a block space (empty when there is none). */
public class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type.isSource(this); }
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() { return type.createLegacyState(this); }
}
