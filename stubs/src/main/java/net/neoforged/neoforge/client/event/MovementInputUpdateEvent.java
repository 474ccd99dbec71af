// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Fired after the local player's movement keys are read, before they move the player. */
public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) { this.player = player; this.input = input; }

    public Player getEntity() { return player; }
    public Input getInput() { return input; }
}
