// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Lacks the waterlogged property Minecraft's scaffolding has.
 */
public class ScaffoldingBlock extends Block {
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 0, 7);
    public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");
    public ScaffoldingBlock(String name) {
        super(name);
        registerDefaultState(defaultBlockState().setValue(BOTTOM, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DISTANCE, BOTTOM); }
}
