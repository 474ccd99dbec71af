package com.beltatix.zenkai.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Fired on the NeoForge event bus when a player's form changes: a form turned on ({@code to}) or
 * off (back to {@code zenkai:base}). Not cancellable.
 */
public final class FormChangedEvent extends Event {

    private final Player player;
    private final ResourceLocation from;
    private final ResourceLocation to;

    public FormChangedEvent(Player player, ResourceLocation from, ResourceLocation to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player player() { return player; }
    public ResourceLocation from() { return from; }
    public ResourceLocation to() { return to; }
}
