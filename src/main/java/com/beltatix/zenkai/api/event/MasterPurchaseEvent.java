package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired when a player is about to purchase a Master's shop entry.
 * Cancel to prevent the purchase from completing.
 */
public final class MasterPurchaseEvent extends Event implements ICancellableEvent {

    private final ServerPlayer player;
    /** The id of the master being purchased from. */
    private final String masterId;
    /** The id of the item being purchased. */
    private final String itemId;

    /**
     * The ids are plain strings stored as given, with no format or existence check here. Listeners
     * can cancel but cannot swap master or item.
     */
    public MasterPurchaseEvent(ServerPlayer player, String masterId, String itemId) {
        this.player   = player;
        this.masterId = masterId;
        this.itemId   = itemId;
    }

    public ServerPlayer player() { return player; }
    public String masterId()     { return masterId; }
    public String itemId()       { return itemId; }

}
