// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Takes a name, not Properties, and lacks Minecraft's BucketPickup interface.
 */
public class BubbleColumnBlock extends Block {
    public static final BooleanProperty DRAG_DOWN = BooleanProperty.create("drag");
    public BubbleColumnBlock(String name) { super(name); }

    @Override
    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) { return net.minecraft.world.level.material.Fluids.WATER.defaultFluidState(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DRAG_DOWN); }
}
