package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.feature.alignment.AlignmentTier;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * A cloud only some players can stand on. The gate is the cloud's collision shape — an empty
 * shape means no collision — decided per entity context: non-player entities and Evil players
 * get the empty shape and pass through; any other player stands on it, but descending
 * (sneaking) drops through.
 */
public class OtherworldCloudBlock extends Block {

    public OtherworldCloudBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                                    @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Contexts with no entity, and entities that are not players, both end up null and pass
        // through.
        Player player = context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() instanceof Player p ? p : null;
        if (player == null) {
            return Shapes.empty();
        }
        // Alignment is read on every collision query, so a change of tier takes effect at once.
        int alignment = PlayerStatsAttachment.get(player).getAlignment();
        if (AlignmentTier.of(alignment) == AlignmentTier.EVIL) {
            return Shapes.empty();
        }
        // Checked after the Evil gate; descending, i.e. sneaking, lets any player drop through.
        if (context.isDescending()) {
            return Shapes.empty();
        }
        // Every other player gets a full solid cube.
        return Shapes.block();
    }
}
