// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does, overridden per block. */
public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {}

    /** The shape entities collide with; a full cube unless the block says otherwise. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.isAir() ? Shapes.empty() : Shapes.block();
    }

    /** A block's settings. */
    public static class Properties {
        public static Properties of() { return new Properties(); }
    }
}
