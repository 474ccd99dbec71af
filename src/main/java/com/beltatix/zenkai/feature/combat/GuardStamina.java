package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Guard Stamina — server authority for the block gauge. Blocked damage drains it; it regens
 * when the entity isn't blocking; at 0 they're stunned or Guard Broken. Synced to the owning
 * player via {@link GuardSyncPacket}.
 */
@EventBusSubscriber(modid = "zenkai")
public final class GuardStamina {

    private GuardStamina() {}

    /** uuid → current guard %. Absent = topped up to max. */
    private static final Map<UUID, Float> CURRENT = new ConcurrentHashMap<>();
    /** uuid → game-time of the last blocked hit (delays regen). */
    private static final Map<UUID, Long> LAST_HIT = new ConcurrentHashMap<>();

    /** Base max guard %. */
    public static float max() {
        return (float) ServerConfig.guardMaxBase();
    }

    /** Diminishing 1 − (1 − t)² with t = min(1, x/full) — fast start, asymptotic ceiling. */
    private static double saturate(double x, double full) {
        // Example: x 50 with full 100 gives t 0.5 and a result of 0.75. A full below 1 is treated
        // as 1, and a negative x as 0.
        double t = Math.min(1.0, Math.max(0.0, x) / Math.max(1.0, full));
        return 1.0 - (1.0 - t) * (1.0 - t);
    }

    /** Max guard % for {@code e} at their Con — base scaled up by the 1 − (1 − t)² curve. */
    public static float max(LivingEntity e) {
        float base = max();
        // A base of zero or less disables guard entirely, and onBlockedHit then does nothing.
        if (base <= 0f) return 0f;
        ZenkaiCombatStats st = ZenkaiStats.of(e);
        // Entities without stats get the unscaled base.
        if (st == null) return base;
        return (float) (base * (1.0 + ServerConfig.guardConBonus()
                * saturate(st.computeConFinal(), ServerConfig.guardConFull())));
    }

    /** Per-tick guard regen for {@code e} at their Dex — base scaled up by the 1 − (1 − t)² curve. */
    public static float regenPerTick(LivingEntity e) {
        double base = ServerConfig.guardRegenPerTick();
        ZenkaiCombatStats st = ZenkaiStats.of(e);
        if (st == null) return (float) base;
        return (float) (base * (1.0 + ServerConfig.guardDexBonus()
                * saturate(st.computeDefenseFinal(), ServerConfig.guardDexFull())));
    }

    /** {@code e}'s current guard %; defaults to max (never drawn on) when unseen. */
    public static float current(LivingEntity e) {
        Float c = CURRENT.get(e.getUUID());
        // A missing entry means full, so the map holds only drained entities.
        return c == null ? max(e) : c;
    }

    /**
     * A hit was blocked by {@code defender}: drain guard by the damage as a share of
     * {@code bodyMax} and stamp the hit time (which pauses regen). At 0 the defender is stunned
     * or Guard Broken.
     */
    public static void onBlockedHit(LivingEntity defender, double damage, double bodyMax) {
        float max = max(defender);
        if (max <= 0f || bodyMax <= 0.0 || damage <= 0.0) return; // guard disabled / nothing soaked
        long now = defender.level().getGameTime();
        // Example: 6 damage against bodyMax 40 with mult 1 drains 15 points.
        double drain = (damage / bodyMax) * 100.0 * ServerConfig.guardDrainMult();
        float cur = (float) Math.max(0.0, current(defender) - drain);
        // Zero is stored too, so regen later climbs from empty.
        CURRENT.put(defender.getUUID(), cur);
        // This stamp makes regen wait guardRegenDelayTicks.
        LAST_HIT.put(defender.getUUID(), now);
        if (cur <= 0f) {
            // Stun for the configured ticks; if stunning is disabled or not applied, break the
            // guard instead (40 ticks when the configured value is 0 or less).
            int ticks = ServerConfig.guardBreakStunTicks();
            int breakTicks = ticks > 0 ? ticks : 40;
            if (ticks <= 0 || StunState.apply(defender, ticks) <= 0) {
                GuardBreak.breakGuard(defender, breakTicks);
            }
            if (defender.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.playSound(null, defender.blockPosition(),
                        net.minecraft.sounds.SoundEvents.SHIELD_BREAK,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.9f);
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                        defender.getX(), defender.getY() + defender.getBbHeight() * 0.6, defender.getZ(),
                        18, 0.4, 0.4, 0.4, 0.25);
            }
        }
        // Syncs after every blocked hit, including the one that breaks guard.
        sync(defender, cur, max);
    }

    /** Push the gauge to the owning player. */
    private static void sync(LivingEntity e, float cur, float max) {
        if (e instanceof ServerPlayer sp) {
            // brokenTicks = -1: this sync carries no broken duration.
            PacketDistributor.sendToPlayer(sp, new GuardSyncPacket(cur, max, -1));
        }
    }

    /**
     * Per-tick guard regen for entities with a drained gauge. While
     * {@link com.beltatix.zenkai.event.CombatZenkaiHooks#isBlockingNow} is true the regen timer holds;
     * regen resumes {@link ServerConfig#guardRegenDelayTicks} ticks after the last hit. On
     * reaching max the entry is removed.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post e) {
        // A cheap exit for every entity tick while nobody is drained.
        if (CURRENT.isEmpty()) return;
        if (!(e.getEntity() instanceof LivingEntity le)) return;
        // Server-only: CURRENT is server state.
        if (le.level().isClientSide()) return;
        UUID id = le.getUUID();
        Float cur = CURRENT.get(id);
        if (cur == null) return;                          // never drained → nothing to regen
        long now = le.level().getGameTime();
        if (com.beltatix.zenkai.event.CombatZenkaiHooks.isBlockingNow(le)) {
            LAST_HIT.put(id, now);                        // hold the clock while still guarding
            return;
        }
        Long last = LAST_HIT.get(id);
        // Example: a hit at tick 100 with delay 20 resumes regen at tick 120.
        if (last != null && now - last < ServerConfig.guardRegenDelayTicks()) return;
        float max = max(le);
        // Max is recomputed each tick. If max drops below the stored value, regen finishes at
        // once.
        float next = Math.min(max, cur + regenPerTick(le));   // Dex-scaled regen rate
        if (next >= max) {
            CURRENT.remove(id);                            // back to max → self-pruned
            LAST_HIT.remove(id);
            sync(le, max, max);                            // final sync at full
        } else {
            CURRENT.put(id, next);
            // Only every fourth game tick, to limit packets; the final full sync is always sent.
            if (now % 4 == 0) sync(le, next, max);         // throttled live regen updates
        }
    }

    /** Drop all server guard state for {@code id}. */
    private static void forget(UUID id) {
        CURRENT.remove(id);
        LAST_HIT.remove(id);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent e) {
        // Any leave, including unload, drops the state, so the entity returns at full.
        if (!e.getEntity().level().isClientSide()) forget(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            forget(sp.getUUID());
            // With no entry, current() already reports max; this only updates the client.
            sync(sp, max(sp), max(sp)); // reset the client gauge to full
        }
    }
}
