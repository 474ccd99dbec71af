package com.beltatix.zenkai.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player parries a melee or projectile hit.
 * Cancellable.
 */
public final class PlayerParryEvent extends Event implements ICancellableEvent {

    private final ServerPlayer defender;
    /** The attacking entity, or {@code null} if unknown. */
    @Nullable
    private final LivingEntity attacker;
    /** {@code true} if this was a projectile parry, false for melee. */
    private final boolean projectile;
    /** {@code true} if this was a "perfect" parry. */
    private final boolean perfect;

    /**
     * attacker may be null when the source is unknown, so listeners must check it. projectile and
     * perfect are independent, so a perfect projectile parry is possible. Cancelling is the only
     * lever.
     */
    public PlayerParryEvent(ServerPlayer defender, @Nullable LivingEntity attacker, boolean projectile, boolean perfect) {
        this.defender   = defender;
        this.attacker   = attacker;
        this.projectile = projectile;
        this.perfect    = perfect;
    }

    public ServerPlayer defender()       { return defender; }
    @Nullable public LivingEntity attacker() { return attacker; }
    public boolean projectile()          { return projectile; }
    public boolean perfect()             { return perfect; }
}
