// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A block an empty bucket can take up. */
public interface BucketPickup {
    ItemStack pickupBlock(Player player, LevelAccessor level, BlockPos pos, BlockState state);
}
