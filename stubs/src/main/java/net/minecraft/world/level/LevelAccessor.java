// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.ticks.LevelTickAccess;

/** A level that can be written and can hold scheduled ticks. */
public interface LevelAccessor extends LevelReader {
    LevelTickAccess<Block> getBlockTicks();

    RandomSource getRandom();

    long getGameTime();

    default void scheduleTick(BlockPos pos, Block block, int delay) { getBlockTicks().schedule(pos, block, delay, getGameTime()); }
}
