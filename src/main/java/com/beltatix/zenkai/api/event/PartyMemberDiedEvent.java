/*
 * Immutable record of a player's death for event bus listeners: the dead player, a witness list
 * and a permanent flag, all fixed at construction. Listeners cannot cancel it.
 */
package com.beltatix.zenkai.api.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Posted when a player dies, with the players who witnessed the death.
 */
public class PartyMemberDiedEvent extends Event {
    private final ServerPlayer dead;
    private final List<ServerPlayer> witnesses;
    private final boolean permanent;

    public PartyMemberDiedEvent(ServerPlayer dead, List<ServerPlayer> witnesses, boolean permanent) {
        this.dead = dead;
        // List.copyOf stores an unmodifiable snapshot, so later edits to the caller's list do not
        // reach listeners; a null list or a null witness throws NullPointerException here.
        this.witnesses = List.copyOf(witnesses);
        this.permanent = permanent;
    }

    public ServerPlayer dead()                   { return dead; }
    public List<ServerPlayer> witnesses()        { return witnesses; }
    public boolean permanent()                   { return permanent; }
}
