/*
 * Non-cancellable event reporting a downed player, the players who saw it and the downedUntil
 * value, all fixed at construction.
 */
package com.beltatix.zenkai.api.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Posted after a player has been knocked into the downed state.
 */
public class PlayerDownedEvent extends Event {
    private final ServerPlayer downed;
    private final List<ServerPlayer> witnesses;
    private final long downedUntil;

    public PlayerDownedEvent(ServerPlayer downed, List<ServerPlayer> witnesses, long downedUntil) {
        this.downed = downed;
        // Copied into an unmodifiable list, so listeners cannot alter it and later changes by the
        // caller do not show; a null list or element throws NullPointerException.
        this.witnesses = List.copyOf(witnesses);
        this.downedUntil = downedUntil;
    }

    public ServerPlayer downed()                { return downed; }
    public List<ServerPlayer> witnesses()       { return witnesses; }
    public long downedUntil()                   { return downedUntil; }
}
