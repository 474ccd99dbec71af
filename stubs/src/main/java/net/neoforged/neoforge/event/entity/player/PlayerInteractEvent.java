// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

/** A player uses a hand on something. */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() { return hand; }

    /** Right-click on an entity; cancelling it stops the interaction. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /** Right-click on a block face. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final net.minecraft.core.BlockPos pos;
        private final net.minecraft.core.Direction face;
        private net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
            super(player, hand);
            this.pos = pos;
            this.face = face;
        }

        public net.minecraft.core.BlockPos getPos() { return pos; }
        public net.minecraft.core.Direction getFace() { return face; }
        public void setCancellationResult(net.minecraft.world.InteractionResult r) { result = r; }
        public net.minecraft.world.InteractionResult getCancellationResult() { return result; }
    }

    /** Left-click on a block. */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final net.minecraft.core.BlockPos pos;

        public LeftClickBlock(Player player, net.minecraft.core.BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND);
            this.pos = pos;
        }

        public net.minecraft.core.BlockPos getPos() { return pos; }
    }

    /** Right-click with an item in the air. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        private net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;

        public RightClickItem(Player player, InteractionHand hand) { super(player, hand); }

        /**
         * The result is stored but never read, since this stub has no getter for it, unlike
         * NeoForge, where a cancelled RightClickItem hands this result back as the outcome of the
         * use.
         */
        public void setCancellationResult(net.minecraft.world.InteractionResult r) { result = r; }
    }
}
