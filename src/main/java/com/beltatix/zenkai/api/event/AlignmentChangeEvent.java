package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a player's alignment changes. Cancellable.
 * <p>
 * Listeners may change the size of the shift with {@link #setDelta(int)}.
 */
public final class AlignmentChangeEvent extends Event implements ICancellableEvent {

    /**
     * Fixed at construction; listeners can read the player but not replace it. Only delta can
     * change.
     */
    private final ServerPlayer player;
    /** Reason string describing the change. */
    private final String reason;
    /**
     * The delta that will be applied. Listeners may modify this.
     */
    private int delta;

    public AlignmentChangeEvent(ServerPlayer player, int delta, String reason) {
        this.player = player;
        this.delta  = delta;
        this.reason = reason;
    }

    public ServerPlayer player() { return player; }
    public String reason()       { return reason; }
    public int delta()           { return delta; }
    /**
     * Any int is accepted, including zero or a flipped sign; nothing here clamps it. Later
     * listeners see the changed value.
     */
    public void setDelta(int d)  { this.delta = d; }
}
