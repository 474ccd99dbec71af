// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    /** No tint providers are registered here, so every block reads as untinted (-1). */
    public int getColor(BlockState state, @Nullable Level level, @Nullable BlockPos pos, int tintIndex) {
        return -1;
    }
}
