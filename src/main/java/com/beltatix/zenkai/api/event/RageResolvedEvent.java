package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Fired after a rage resolution.
 */
public final class RageResolvedEvent extends Event {

    private final ServerPlayer player;
    /** What triggered the roll. */
    private final String trigger;
    /** Intensity used for this roll. */
    private final String intensity;
    /** The outcome of the roll. */
    private final String result;
    /** Optional id of the resulting event. */
    @Nullable private final String eventId;

    /**
     * trigger, intensity and result are free-form strings stored as given. Only eventId may be
     * null. Fired after resolution and not cancellable, so listeners see the result but cannot
     * change it.
     */
    public RageResolvedEvent(ServerPlayer player, String trigger, String intensity,
                             String result, @Nullable String eventId) {
        this.player    = player;
        this.trigger   = trigger;
        this.intensity = intensity;
        this.result    = result;
        this.eventId   = eventId;
    }

    public ServerPlayer player()         { return player; }
    public String trigger()              { return trigger; }
    public String intensity()            { return intensity; }
    public String result()               { return result; }
    @Nullable public String eventId()    { return eventId; }
}
