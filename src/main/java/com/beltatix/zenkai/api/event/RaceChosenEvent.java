/*
 * Non-cancellable event pairing a player with a chosen race; it takes a Player, not a
 * ServerPlayer, so its type does not limit it to the server.
 */
package com.beltatix.zenkai.api.event;

import com.beltatix.zenkai.feature.Race;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Fired when a player chooses a race.
 */
public final class RaceChosenEvent extends Event {

    private final Player player;
    private final Race race;

    public RaceChosenEvent(Player player, Race race) {
        this.player = player;
        this.race   = race;
    }

    public Player player() { return player; }
    public Race race()     { return race; }
}
