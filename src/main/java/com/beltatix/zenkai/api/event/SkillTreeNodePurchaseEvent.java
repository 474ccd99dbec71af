package com.beltatix.zenkai.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired when a player purchases a skill tree node. Cancellable —
 * cancel to abort the unlock.
 */
public final class SkillTreeNodePurchaseEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final ResourceLocation nodeId;

    /**
     * nodeId is a ResourceLocation, unlike the plain string ids in the shop event. Cancelling is
     * the only lever; the node cannot be swapped.
     */
    public SkillTreeNodePurchaseEvent(ServerPlayer player, ResourceLocation nodeId) {
        this.player = player;
        this.nodeId = nodeId;
    }

    public ServerPlayer player() { return player; }
    public ResourceLocation nodeId() { return nodeId; }
}
