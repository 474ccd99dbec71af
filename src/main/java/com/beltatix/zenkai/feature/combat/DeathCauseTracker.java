package com.beltatix.zenkai.feature.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Remembers the most recently recorded damage source per player until it is
 * taken or forgotten. Not persisted.
 */
public final class DeathCauseTracker {
    private DeathCauseTracker() {}
    private static final Map<UUID, DamageSource> LAST = new ConcurrentHashMap<>();

    public static void record(ServerPlayer sp, DamageSource source) {
        // Overwrites any earlier source; only the latest is kept.
        LAST.put(sp.getUUID(), source);
    }

    /**
     * Removes as it returns, so a second take gives null until the next record.
     */
    public static DamageSource take(UUID id) { return LAST.remove(id); }

    public static void forget(UUID id) { LAST.remove(id); }
}
