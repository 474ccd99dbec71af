package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired after a player survives a critical hit. Purely informational;
 * the event is not cancellable.
 */
public class CriticalSurvivalEvent extends Event {

    private final ServerPlayer survivor;
    /** Whether the survivor was downed. */
    private final boolean wasDowned;

    /**
     * Not final, unlike most events here, so it can be subclassed. Both fields are fixed and it
     * has no setters.
     */
    public CriticalSurvivalEvent(ServerPlayer survivor, boolean wasDowned) {
        this.survivor   = survivor;
        this.wasDowned  = wasDowned;
    }

    public ServerPlayer survivor() { return survivor; }

    public boolean wasDowned()      { return wasDowned; }
}
