package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired when a player attempts a Majin absorption of a living entity.
 * Cancel to prevent the absorption.
 */
public final class MajinAbsorbEvent extends Event implements ICancellableEvent {

    private final ServerPlayer owner;
    private final LivingEntity target;

    /**
     * Owner and target are stored unchecked. Listeners can cancel the absorption but cannot
     * redirect it to another target.
     */
    public MajinAbsorbEvent(ServerPlayer owner, LivingEntity target) {
        this.owner  = owner;
        this.target = target;
    }

    public ServerPlayer owner() { return owner; }
    public LivingEntity target() { return target; }
}
