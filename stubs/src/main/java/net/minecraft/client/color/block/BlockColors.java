// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final java.util.Map<net.minecraft.world.level.block.Block, BlockColor> providers = new java.util.IdentityHashMap<>();

    public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
        for (net.minecraft.world.level.block.Block b : blocks) providers.put(b, color);
    }

    /** The tint its registered provider gives, or untinted (-1) for blocks without one. */
    public int getColor(BlockState state, @Nullable Level level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor c = providers.get(state.getBlock());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }
}
