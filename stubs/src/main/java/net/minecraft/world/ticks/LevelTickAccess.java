// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    boolean hasScheduledTick(BlockPos pos, T type);

    void schedule(BlockPos pos, T type, int delay, long now);
}
