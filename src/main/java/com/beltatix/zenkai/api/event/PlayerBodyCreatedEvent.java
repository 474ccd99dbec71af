/*
 * Non-cancellable event naming the player, the body entity made for them and a permanent flag, all
 * set once in the constructor and only read afterward.
 */
package com.beltatix.zenkai.api.event;

import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Posted after a body entity has been created for a player.
 */
public class PlayerBodyCreatedEvent extends Event {
    private final ServerPlayer owner;
    private final PlayerBodyEntity body;
    /**
     * The poster supplies this flag, whereas PlayerBodyInteractEvent reads its own from the server
     * config.
     */
    private final boolean permanent;

    public PlayerBodyCreatedEvent(ServerPlayer owner, PlayerBodyEntity body, boolean permanent) {
        this.owner = owner;
        this.body = body;
        this.permanent = permanent;
    }

    public ServerPlayer owner()           { return owner; }
    public PlayerBodyEntity body()        { return body; }
    public boolean permanent()            { return permanent; }
}
