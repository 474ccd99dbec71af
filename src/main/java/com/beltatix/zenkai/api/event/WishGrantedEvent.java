/*
 * Non-cancellable event carrying the player granted a wish and a Component describing it, both
 * final and set only in the constructor.
 */
package com.beltatix.zenkai.api.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired when a wish is granted to a player.
 */
public final class WishGrantedEvent extends Event {
    private final ServerPlayer player;
    /**
     * A Component, not a String, so listeners can show it in chat as is.
     */
    private final Component description;

    public WishGrantedEvent(ServerPlayer player, Component description) {
        this.player = player;
        this.description = description;
    }

    public ServerPlayer player()         { return player; }
    public Component description()       { return description; }
}
