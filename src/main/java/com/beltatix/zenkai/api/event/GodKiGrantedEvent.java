package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired when a player receives God Ki.
 */
public final class GodKiGrantedEvent extends Event {

    private final ServerPlayer player;
    /** Describes how the God Ki was granted. */
    private final String via;

    /**
     * Not cancellable, so listeners can only observe the grant, not stop or change it.
     */
    public GodKiGrantedEvent(ServerPlayer player, String via) {
        this.player = player;
        this.via    = via;
    }

    public ServerPlayer player() { return player; }
    public String via()          { return via; }
}
