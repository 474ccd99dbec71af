package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a TP (Training Point) grant is applied to a player. Cancellable:
 * cancel to block the gain. Use {@link #setAmount(int)} to change the grant.
 */
public final class TPGainedEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final String category;
    private int amount;

    public TPGainedEvent(ServerPlayer player, String category, int amount) {
        this.player = player;
        this.category = category;
        this.amount = amount;
    }

    public ServerPlayer player() { return player; }
    public String category()     { return category; }
    public int amount()          { return amount; }
    /**
     * No bounds check: zero or negative values are stored as given. Read amount() after posting
     * for the value listeners settled on.
     */
    public void setAmount(int n) { this.amount = n; }
}
