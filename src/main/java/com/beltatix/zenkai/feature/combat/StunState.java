package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.action.ActionResolver;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * "Stun": a server-side timer that locks a living entity for a number of ticks.
 *
 * WHAT A STUN DOES (on {@link #apply}): it breaks the target's guard via
 * {@link GuardBreak#breakGuard} for the stun's duration, halts mob navigation,
 * interrupts a player's current action and syncs the state to tracking clients
 * via {@link StunSyncPacket}.
 *
 * CHAIN DIMINISHING RETURNS: every apply opens an anti-chain window. Inside that
 * window each new stun is scaled by {@link ServerConfig#stunDiminishingReturns()}
 * raised to the chain count, and after a stun ends the target is IMMUNE
 * ({@link #IMMUNE_UNTIL}) for a configured number of ticks.
 *
 * Keyed on entity UUID; entries are dropped on death and on leaving the level.
 */
@EventBusSubscriber(modid = "zenkai")
public final class StunState {
    private StunState() {}

    /** UUID → game-time tick at which the stun expires. */
    private static final Map<UUID, Long> STUNNED_UNTIL = new ConcurrentHashMap<>();

    /** UUID → game time until which the victim is IMMUNE to stuns (post-stun shield). */
    private static final Map<UUID, Long> IMMUNE_UNTIL = new ConcurrentHashMap<>();

    /** UUID → game time until which chaining uses diminishing returns. */
    private static final Map<UUID, Long> CHAIN_UNTIL = new ConcurrentHashMap<>();

    /** UUID → how many stuns in the current chain window (exponent for DR). */
    private static final Map<UUID, Integer> CHAIN = new ConcurrentHashMap<>();

    /** Stun {@code target} for {@code ticks}, with chain DR + immunity gates. */
    public static int apply(LivingEntity target, int ticks) {
        // Client calls and non-positive durations are no-ops, so every map below is only ever
        // written on the server.
        if (target.level().isClientSide || ticks <= 0) return 0;
        // Config gate: players can be shielded from stuns wholesale.
        if (target instanceof ServerPlayer && !ServerConfig.stunAffectsPlayers()) return 0;
        UUID id = target.getUUID();
        long now = target.level().getGameTime();

        // Already stunned: no stacking (the window doesn't extend, chain tier stays).
        if (isStunned(target)) return 0;

        // IMMUNITY: no stun lands while the post-stun shield is up.
        Long immune = IMMUNE_UNTIL.get(id);
        if (immune != null && immune > now) return 0;

        // CHAIN DR: inside the anti-chain window, each stun lasts fewer ticks.
        // Outside it, the chain tier resets to 0.
        Long chainUntil = CHAIN_UNTIL.get(id);
        // The chain tier is only read while the window is open. Once it closes, the stored count
        // is ignored and replaced by 1 below, with no explicit reset.
        int chain = (chainUntil != null && chainUntil > now) ? CHAIN.getOrDefault(id, 0) : 0;
        double dr = ServerConfig.stunDiminishingReturns();
        // Example: 40 ticks, dr 0.5, chain 2 gives round(40 × 0.25) = 10 ticks. A dr above 1
        // lengthens chained stuns up to the cap.
        int applied = (int) Math.round(ticks * Math.pow(dr, chain));
        // Capped at the server maximum; a stun reduced below one tick does nothing at all.
        applied = Math.min(applied, ServerConfig.stunMaxTicks());
        // A stun rounded down to 0 returns before any window is opened or counted.
        if (applied < 1) return 0;

        // Immunity and chain windows both start when the stun ends, not now. Example: now 100,
        // applied 20, immunity 40 gives stunned until 120 and immune until 160. Unless immunity is
        // cleared by release, the chain tier only matters when the DR window outlasts the immunity
        // window.
        long until = now + applied;
        STUNNED_UNTIL.put(id, until);
        HIDDEN.remove(id);
        IMMUNE_UNTIL.put(id, until + ServerConfig.stunImmunityTicks());
        CHAIN_UNTIL.put(id, until + ServerConfig.stunDrWindowTicks());
        CHAIN.put(id, chain + 1);

        // The guard stays broken for the stun's duration.
        GuardBreak.breakGuard(target, applied);
        if (target instanceof Mob m) m.getNavigation().stop();
        if (target instanceof ServerPlayer sp) ActionResolver.interruptByStun(sp);
        broadcast(target, applied, ServerConfig.stunImmunityTicks());
        return applied;
    }

    /**
     * An externally-timed stun. Same effects as {@link #apply} — guard break, mob halt,
     * action interrupt, synced state, same expiry path — but WITHOUT the immunity/DR
     * gates and without opening their windows.
     */
    public static void hold(LivingEntity target, int ticks) { hold(target, ticks, true); }

    /**
     * This path has no isStunned check. It overwrites any active expiry, which can shorten it, and
     * leaves immunity and chain state untouched.
     */
    public static void hold(LivingEntity target, int ticks, boolean visible) {
        if (target.level().isClientSide || ticks <= 0) return;
        if (target instanceof ServerPlayer && !ServerConfig.stunAffectsPlayers()) return;
        UUID id = target.getUUID();
        // Set visibility BEFORE the broadcast so the packet already carries the final flag.
        if (visible) HIDDEN.remove(id); else HIDDEN.add(id);
        STUNNED_UNTIL.put(id, target.level().getGameTime() + ticks);
        GuardBreak.breakGuard(target, ticks);
        if (target instanceof Mob m) m.getNavigation().stop();
        if (target instanceof ServerPlayer sp) ActionResolver.interruptByStun(sp);
        broadcast(target, ticks, 0); // hold-stuns are externally timed: no DR, no immunity window
    }

    /** UUIDs whose stun is synced to clients as not visible. */
    private static final Set<UUID> HIDDEN = ConcurrentHashMap.newKeySet();

    /** Cancel an active stun immediately. {@code keepImmunity} starts a fresh immunity
     *  window from now; otherwise any immunity is cleared. */
    public static boolean release(LivingEntity target, boolean keepImmunity) {
        // isStunned prunes an expired entry first, so releasing a lapsed stun returns false and
        // leaves immunity as it was.
        if (target.level().isClientSide || !isStunned(target)) return false;
        UUID id = target.getUUID();
        STUNNED_UNTIL.remove(id);
        int imm = keepImmunity ? ServerConfig.stunImmunityTicks() : 0;
        if (keepImmunity) IMMUNE_UNTIL.put(id, target.level().getGameTime() + imm);
        else IMMUNE_UNTIL.remove(id);
        // An immunity of 0 tells clients any shield is gone.
        broadcast(target, 0, imm);
        return true;
    }

    /**
     * Expiry is lazy: entries are only removed when read here, and a stun ends on the tick equal
     * to its expiry.
     */
    public static boolean isStunned(LivingEntity e) {
        Long until = STUNNED_UNTIL.get(e.getUUID());
        if (until == null) return false;
        if (until <= e.level().getGameTime()) {
            STUNNED_UNTIL.remove(e.getUUID());
            return false;
        }
        return true;
    }

    /** Remaining ticks on an active stun (0 when clear). */
    public static int remaining(LivingEntity e) {
        Long until = STUNNED_UNTIL.get(e.getUUID());
        if (until == null) return 0;
        // Entries may be expired but not yet pruned, so the result is clamped at 0.
        return (int) Math.max(0, until - e.level().getGameTime());
    }

    private static void broadcast(LivingEntity target, int ticks, int immunityTicks) {
        StunSyncPacket pkt = new StunSyncPacket(target.getId(), ticks, immunityTicks, !HIDDEN.contains(target.getUUID()));
        // A stunned player also receives their own state. Other entities are only sent to
        // trackers.
        if (target instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, pkt);
        } else {
            PacketDistributor.sendToPlayersTrackingEntity(target, pkt);
        }
    }

    private static void forget(UUID id) {
        STUNNED_UNTIL.remove(id); IMMUNE_UNTIL.remove(id); CHAIN_UNTIL.remove(id); CHAIN.remove(id);
        HIDDEN.remove(id);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post e) {
        // This is only a cheap early exit. Expired, unpruned entries can keep the map non-empty.
        if (STUNNED_UNTIL.isEmpty()) return;
        // Only mobs are frozen here. Players are handled by the action interrupt.
        if (!(e.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        if (!isStunned(mob)) return;
        mob.getNavigation().stop();
        Vec3 d = mob.getDeltaMovement();
        // Vertical velocity is kept so a stunned mob still falls.
        mob.setDeltaMovement(0, d.y, 0);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity().level().isClientSide) return;
        // Clients are told to clear only if a stun was still running.
        if (isStunned(e.getEntity())) broadcast(e.getEntity(), 0, 0);
        forget(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent e) {
        Entity en = e.getEntity();
        if (en.level().isClientSide) return;
        // This runs on every leave, so stun, immunity, chain and visibility never carry over to a
        // re-added entity.
        forget(en.getUUID());
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        if (!(e.getTarget() instanceof LivingEntity t)) return;
        // A late viewer gets the ticks left but immunity 0, since the immunity window is not
        // looked up here.
        int left = remaining(t);
        if (left > 0) PacketDistributor.sendToPlayer(viewer,
                new StunSyncPacket(t.getId(), left, 0, !HIDDEN.contains(t.getUUID())));
    }
}
