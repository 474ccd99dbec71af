package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.forms.HumanWill;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "zenkai")
public final class ComboTracker {

    private ComboTracker() {}

    private record Chain(long lastHit, int hits) {}

    /**
     * Chain per player UUID. reset() removes it when the player takes damage or logs out.
     */
    private static final Map<UUID, Chain> CHAINS =
            new HashMap<>();

    /** Result of registering a hit: the damage multiplier for THIS hit (1.0 on the opener). */
    public static double registerHit(ServerPlayer sp) {
        long now = sp.level().getGameTime();
        Chain prev = CHAINS.get(sp.getUUID());
        // The window check is inclusive. With a window of 10, a hit at tick 100 then 110 gives
        // hits 2, while a hit at 111 starts over at 1.
        int hits = (prev != null && now - prev.lastHit() <= ServerConfig.comboWindowTicks())
                ? prev.hits() + 1 : 1;
        CHAINS.put(sp.getUUID(), new Chain(now, hits));
        // The readout shows the uncapped count, so it can exceed comboMaxHits.
        if (hits >= SHOW_FROM) {
            sp.displayClientMessage(
                    Component.translatable("hud.zenkai.combo", hits), true);
        }
        // Hits keep counting past the cap, but only the damage is capped. With 0.1 per hit and max
        // 5, hit 3 gives 1.2 and hit 8 gives 1.4.
        int counted = Math.min(hits, ServerConfig.comboMaxHits());
        return 1.0 + (counted - 1) * ServerConfig.comboDamagePerHit();
    }

    /** Show the readout from this many consecutive hits — a single swing stays silent. */
    private static final int SHOW_FROM = 3;

    /** Current hit count of a live chain (0 = none/expired). */
    public static int currentHits(ServerPlayer sp) {
        Chain c = CHAINS.get(sp.getUUID());
        if (c == null) return 0;
        if (sp.level().getGameTime() - c.lastHit() > ServerConfig.comboWindowTicks()) return 0;
        // Capped at comboMaxHits, unlike the HUD readout.
        return Math.min(c.hits(), ServerConfig.comboMaxHits());
    }

    /** True when the chain's hit count lands on a finisher step. */
    public static boolean isFinisher(ServerPlayer sp) {
        int every = ServerConfig.comboFinisherEvery();
        Chain c = CHAINS.get(sp.getUUID());
        // Uses the stored uncapped count and ignores window expiry. With every=4, hits 4, 8 and 12
        // qualify. Zero or less disables finishers.
        return every > 0 && c != null && c.hits() % every == 0;
    }

    /** Pending finisher knock-back: applied on the attacker's next tick. */
    private static final Map<UUID, LivingEntity> PENDING_FINISH =
            new HashMap<>();

    public static void queueFinisher(ServerPlayer attacker, LivingEntity victim) {
        PENDING_FINISH.put(attacker.getUUID(), victim);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // Quick exit for the common case where no finisher is pending.
        if (PENDING_FINISH.isEmpty()
                || !(e.getEntity() instanceof ServerPlayer sp)) return;
        // The entry is removed before the validity checks, so a dead or held victim is dropped,
        // not retried.
        LivingEntity victim = PENDING_FINISH.remove(sp.getUUID());
        if (victim == null || !victim.isAlive() || PhysicalCombatServer.isHeld(victim)) return;
        // Push the victim horizontally away from the attacker.
        Vec3 away = new Vec3(
                victim.getX() - sp.getX(), 0, victim.getZ() - sp.getZ());
        // A squared length under 1.0e-4 means the two are under 0.01 blocks apart horizontally.
        if (away.lengthSqr() < 1.0e-4) {
            away = sp.getLookAngle().multiply(1, 0, 1);   // stacked on top → throw where looking
        }
        // Looking straight up or down also yields no horizontal direction, so no knock-back is
        // applied.
        if (away.lengthSqr() < 1.0e-4) return;
        away = away.normalize();
        double k = ServerConfig.comboFinisherKnockback();
        // Lift is at least 0.3 upward, and a faster existing upward speed is kept.
        victim.setDeltaMovement(away.x * k, Math.max(victim.getDeltaMovement().y, 0.3), away.z * k);
        // Makes the server send the new velocity to clients.
        victim.hurtMarked = true;
        sp.serverLevel().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    /** Clears the player's chain and any pending finisher. */
    public static void reset(UUID id) {
        CHAINS.remove(id);
        PENDING_FINISH.remove(id);
    }

    /** Getting hurt breaks the chain. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post e) {
        // Only damage above zero breaks the chain. Resetting also drops any pending finisher.
        if (e.getEntity() instanceof ServerPlayer sp && e.getNewDamage() > 0) reset(sp.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(
            PlayerEvent.PlayerLoggedOutEvent e) {
        // Logout clears the combo state, HumanWill's per-player state, the basic strike's throttle and the UI dodge's state.
        reset(e.getEntity().getUUID());
        HumanWill.forget(e.getEntity().getUUID());
        BasicStrikePacket.forget(e.getEntity().getUUID());
        com.beltatix.zenkai.event.tick.OverlayMetersSystem.forget(e.getEntity().getUUID());
    }
}
