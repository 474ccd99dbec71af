// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A bucket holding a fluid, or the empty bucket. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid content() { return content; }

    /**
     * Used on a block: the empty bucket takes up the fluid there (a block it can be picked up from) and becomes that
     * fluid's bucket; a full one pours its fluid into the space clicked, or beside it on the face clicked when that
     * space is taken, and becomes the empty bucket. A creative player keeps what it held.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        ItemStack filled;
        if (content == Fluids.EMPTY) {
            if (!(state.getBlock() instanceof BucketPickup pickup)) return InteractionResult.PASS;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            filled = pickup.pickupBlock(player, level, pos, state);
            if (filled.isEmpty()) return InteractionResult.FAIL;
        } else {
            BlockPos at = state.canBeReplaced() ? pos : pos.relative(context.getClickedFace());
            if (!level.getBlockState(at).canBeReplaced()) return InteractionResult.FAIL;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            level.setBlock(at, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL);
            filled = new ItemStack(Items.BUCKET);
        }
        if (player != null && !player.isCreative()) {
            ItemStack held = context.getItemInHand();
            held.shrink(1);
            if (held.isEmpty()) player.setItemInHand(context.getHand(), filled);
            else if (!player.getInventory().add(filled)) player.drop(filled, false, false);
        }
        return InteractionResult.CONSUME;
    }
}
