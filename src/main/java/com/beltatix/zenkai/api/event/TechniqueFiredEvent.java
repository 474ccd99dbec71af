/*
 * Cancellable event carrying who fired a technique, its id, a physical flag and a size; every
 * field is final with no setter, so listeners can read or cancel but not reshape the shot, unlike
 * TPGainedEvent.
 */
package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired when a player fires a technique. Cancellable.
 */
public final class TechniqueFiredEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final String techniqueId;
    private final boolean physical;
    /**
     * Stored as given; this class puts no range on it.
     */
    private final int size;

    public TechniqueFiredEvent(ServerPlayer player, String techniqueId, boolean physical, int size) {
        this.player = player;
        this.techniqueId = techniqueId;
        this.physical = physical;
        this.size = size;
    }

    public ServerPlayer player() { return player; }
    public String techniqueId()  { return techniqueId; }
    public boolean physical()    { return physical; }
    public int size()            { return size; }
}
