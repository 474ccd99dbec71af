// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's requests about the open menu and its player's clicks, delivered to the server player. */
public class MultiPlayerGameMode {
    /** A left-click on an entity: the server runs the attack; the client's swing starts recharging. */
    public void attack(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        if (sp != null) sp.connection.handleInteract(target.getId(), true, net.minecraft.world.InteractionHand.MAIN_HAND, player.isShiftKeyDown());
        player.resetAttackStrengthTicker();
    }

    /** The block being mined and how far (0 to 1); null when none is. */
    private net.minecraft.core.BlockPos destroyBlockPos;
    private float destroyProgress;

    /** A left-click on a block: the server's start of mining; a block mined in one tick goes at once. */
    public boolean startDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        destroyBlockPos = null;
        if (sp == null || !sp.connection.handleStartDestroyBlock(pos)) return false;
        if (sp.serverLevel().getBlockState(pos).getDestroyProgress(sp, sp.serverLevel(), pos) >= 1f) sp.connection.handleDestroyBlock(pos);
        else {
            destroyBlockPos = pos;
            destroyProgress = 0f;
        }
        return true;
    }

    /**
     * The attack key held on a block: one tick of mining (at the rate the server reckons for its player); at full
     * progress the server breaks the block. Another block starts over.
     */
    public boolean continueDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        if (!pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        if (sp == null) return false;
        destroyProgress += sp.serverLevel().getBlockState(pos).getDestroyProgress(sp, sp.serverLevel(), pos);
        if (destroyProgress >= 1f) {
            destroyBlockPos = null;
            sp.connection.handleDestroyBlock(pos);
        }
        return true;
    }

    /** The attack key let go (or aimed off the block): mining stops and its progress is lost. */
    public void stopDestroyBlock() {
        destroyBlockPos = null;
        destroyProgress = 0f;
    }

    /** A right-click on an entity, run by the server; the client goes on to the other hand unless it was taken. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target,
                                                          net.minecraft.world.InteractionHand hand) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        return sp == null ? net.minecraft.world.InteractionResult.PASS : sp.connection.handleInteract(target.getId(), false, hand, player.isShiftKeyDown());
    }

    /** A right-click on a block face, run by the server. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        return sp == null ? net.minecraft.world.InteractionResult.PASS : sp.connection.handleUseItemOn(hand, hit);
    }

    /** A right-click at nothing, run by the server. */
    public net.minecraft.world.InteractionResult useItem(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        return sp == null ? net.minecraft.world.InteractionResult.PASS : sp.connection.handleUseItem(hand);
    }

    /** A click on a slot of the open menu (the click-slot packet): the server's menu with that id, still in reach, handles it. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType type,
                                          net.minecraft.world.entity.player.Player player) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        if (sp == null || sp.containerMenu == null || sp.containerMenu.containerId != containerId || !sp.containerMenu.stillValid(sp)) return;
        sp.containerMenu.clicked(slotId, button, type, sp);
        sp.containerMenu.broadcastChanges();
    }

    /** A menu button: the server's menu with that id handles it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        var menu = sp == null ? null : sp.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        // A button may close the menu (a burial that starts), so the changes go out from the menu clicked.
        if (menu.clickMenuButton(sp, buttonId)) menu.broadcastChanges();
    }
}
