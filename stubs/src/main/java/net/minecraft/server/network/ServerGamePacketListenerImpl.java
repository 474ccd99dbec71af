// Stand-in of Minecraft 1.21.1 (with NeoForge's extension): only the members this mod calls, with plain bodies.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** A server player's connection to its client. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** Round trip in milliseconds; the client shares the process, so there is none. */
    public int latency() { return 0; }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /**
     * The client's attack on, or right-click of, the entity with this id (the interact packet, which carries whether
     * the client sneaks); what came of a right-click.
     */
    public net.minecraft.world.InteractionResult handleInteract(int entityId, boolean attack, net.minecraft.world.InteractionHand hand, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        net.minecraft.world.entity.Entity target = player.serverLevel().getEntity(entityId);
        if (target == null || target == player) return net.minecraft.world.InteractionResult.PASS;
        if (attack) {
            player.attack(target);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        net.minecraft.world.InteractionResult result = player.interactOn(target, hand);
        if (result.consumesAction()) player.swing(hand);
        return result;
    }

    /**
     * The client's right-click on a block face: NeoForge's RightClickBlock, then the block with the held item, then
     * the block itself (main hand), then the held item on the block (a block item places its block).
     */
    public net.minecraft.world.InteractionResult handleUseItemOn(net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(
                player, hand, hit.getBlockPos(), hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(hit.getBlockPos());
        // Sneaking with something in either hand skips the block's own use.
        boolean skipBlock = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            net.minecraft.world.ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                net.minecraft.world.InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty()) return net.minecraft.world.InteractionResult.PASS;
        return stack.getItem().useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /**
     * The client starts mining a block (the player-action packet's start): NeoForge's LeftClickBlock; false when it was
     * cancelled or there is no block.
     */
    public boolean handleStartDestroyBlock(net.minecraft.core.BlockPos pos) {
        if (player.serverLevel().getBlockState(pos).isAir()) return false;
        return !net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled();
    }

    /** The client mined the block through: NeoForge's BreakEvent, then the block goes (no drops here); false when kept. */
    public boolean handleDestroyBlock(net.minecraft.core.BlockPos pos) {
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        if (level.getBlockState(pos).isAir()) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, player)).isCanceled())
            return false;
        return level.removeBlock(pos, false);
    }

    /** The client's right-click with nothing aimed at: NeoForge's RightClickItem (no item here acts on its own). */
    public net.minecraft.world.InteractionResult handleUseItem(net.minecraft.world.InteractionHand hand) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Whether the client can receive this payload: it registered a handler for it. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasClientHandler(type); }
}
