package com.beltatix.zenkai.feature.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Earth Visit: a player in the Otherworld may return to the living world for a limited time. Starting a
 * visit costs Souls and takes the player to their newest body (or their respawn point), whose items they
 * reclaim. The visit ends when its timer runs out or the player dies during it (which leaves a new body);
 * either way the player is anchored back in the Otherworld and a cooldown starts. All timing is in ticks.
 */
@EventBusSubscriber(modid = "zenkai")
public final class EarthVisit {

    private EarthVisit() {}

    /**
     * check() tests in this order and reports the first failing reason; NEEDS_SOUL only comes from
     * checkWithSouls.
     */
    public enum Check { OK, DISABLED, NOT_DEAD, HARDCORE, ALREADY_ON_VISIT, COOLDOWN, NEEDS_SOUL }

    /** Soul cost of one visit, from the config. */
    public static int soulCost() { return com.beltatix.zenkai.config.ServerConfig.PERMADEATH_VISIT_SOUL_COST.get(); }

    /** Total Soul count across the whole inventory. */
    public static int soulsHeld(ServerPlayer sp) {
        int n = 0;
        // The container size covers every inventory slot, including armor and offhand.
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = sp.getInventory().getItem(i);
            if (s.is(com.beltatix.zenkai.registry.ModItems.SOUL.get())) n += s.getCount();
        }
        return n;
    }

    /** Consumes n Soul from anywhere in the inventory. False (and nothing consumed) if short. */
    public static boolean paySouls(ServerPlayer sp, int n) {
        // A zero or negative cost is free and always succeeds.
        if (n <= 0) return true;
        // The total is checked up front so a short player loses nothing; the loop below never
        // stops partway.
        if (soulsHeld(sp) < n) return false;
        int left = n;
        for (int i = 0; i < sp.getInventory().getContainerSize() && left > 0; i++) {
            net.minecraft.world.item.ItemStack s = sp.getInventory().getItem(i);
            if (s.is(com.beltatix.zenkai.registry.ModItems.SOUL.get())) {
                int take = Math.min(left, s.getCount());
                // Shrinks the stack in place; a stack taken to zero becomes empty.
                s.shrink(take);
                left -= take;
            }
        }
        return true;
    }

    /** The start requirement, tightened by the Soul: a deceased player who is otherwise eligible
     *  but can't afford it gets NEEDS_SOUL. */
    public static Check checkWithSouls(ServerPlayer sp) {
        Check c = check(sp);
        // Only an otherwise eligible player becomes NEEDS_SOUL; every other reason takes
        // precedence.
        if (c == Check.OK && soulsHeld(sp) < soulCost()) return Check.NEEDS_SOUL;
        return c;
    }

    /** A body whose loot could not be taken on arrival: found by id, with its chunk loaded from the
     *  recorded dimension and position. */
    private record PendingLoot(java.util.UUID bodyId, net.minecraft.resources.ResourceKey<Level> dim,
                               net.minecraft.core.BlockPos pos, int tries) {}

    // In memory only; pending loot is lost on a restart.
    private static final java.util.Map<java.util.UUID, PendingLoot> PENDING_LOOT =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * At one retry per 20 ticks, 15 retries give about 15 seconds after the first attempt.
     */
    private static final int LOOT_RETRIES = 15; // retried once per second

    public static boolean isOnVisit(ServerPlayer sp) {
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        // Both are required; a leftover tick count outside the Otherworld is not a visit.
        return f.isInOtherworld() && f.getEarthVisitTicksLeft() > 0;
    }

    public static Check check(ServerPlayer sp) {
        if (!com.beltatix.zenkai.config.ServerConfig.PERMADEATH_ENABLED.get()) return Check.DISABLED;
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        if (!f.isInOtherworld()) return Check.NOT_DEAD;
        if (f.isHardcoreDeath()) return Check.HARDCORE;
        if (f.getEarthVisitTicksLeft() > 0) return Check.ALREADY_ON_VISIT;
        if (f.getEarthVisitCooldownTicks() > 0) return Check.COOLDOWN;
        return Check.OK;
    }

    public static long cooldownLeft(ServerPlayer sp) {
        return PlayerStatsAttachment.get(sp).flags().getEarthVisitCooldownTicks();
    }

    /** The configured visit length, in ticks (one day = 24000 ticks). */
    public static long configuredTicks() {
        // Example: 3 days is 72000 ticks. The long cast keeps large day counts from overflowing.
        return (long) com.beltatix.zenkai.config.ServerConfig.PERMADEATH_VISIT_DAYS.get() * 24_000L;
    }

    /** Starts the configured visit when eligible — pays the Soul toll first. */
    public static Check tryStart(ServerPlayer sp) {
        Check c = checkWithSouls(sp);
        if (c == Check.OK) {
            // Affordability was confirmed by checkWithSouls just above.
            paySouls(sp, soulCost());
            start(sp, configuredTicks());
        }
        return c;
    }

    /** Starts a visit of the given length regardless of normal availability. A player not yet in the
     *  Otherworld is marked as being there first. */
    public static void forceStart(ServerPlayer sp, long ticks) {
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        if (!f.isInOtherworld()) {
            f.setInOtherworld(true);
            // Records when the Otherworld stay began, in game time.
            f.setOtherworldSince(sp.serverLevel().getGameTime());
        }
        start(sp, ticks);
    }

    private static void start(ServerPlayer sp, long ticks) {
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(sp);
        PlayerStateFlags f = stats.flags();
        f.setEarthVisitTicksLeft(ticks);
        // The player must be able to die during the visit, since a death ends it.
        sp.setInvulnerable(false);

        // Go to the player's newest body; fall back to their respawn point, or the world spawn, if there is
        // no body or its dimension is missing.
        com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry.Entry entry =
                com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry.get(sp.server).newest(sp.getUUID());
        ServerLevel level = entry != null ? sp.server.getLevel(entry.dimension()) : null;
        double x, y, z;
        if (entry != null && level != null) {
            // The +1.5 on x puts the player one block beside the body, centred, not on it.
            x = entry.pos().getX() + 1.5;
            y = entry.pos().getY();
            z = entry.pos().getZ() + 0.5;
        } else {
            level = sp.server.getLevel(sp.getRespawnDimension());
            if (level == null) level = sp.server.overworld();
            net.minecraft.core.BlockPos at = sp.getRespawnPosition();
            if (at == null) at = level.getSharedSpawnPos();
            x = at.getX() + 0.5; y = at.getY(); z = at.getZ() + 0.5;
            // Clearing entry skips the loot attempt below.
            entry = null; // nowhere to return to; plain respawn
        }
        sp.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Motion and fall distance are reset so neither carries through the teleport.
        sp.fallDistance = 0;
        sp.teleportTo(level, x, y, z, sp.getYRot(), sp.getXRot());
        // Take the body's items now if its entity is loaded; otherwise retry from the tick handler.
        if (entry != null && !tryLoot(sp, entry.bodyId(), entry.dimension(), entry.pos())) {
            // Starts at zero tries; onTick retries once per second.
            PENDING_LOOT.put(sp.getUUID(), new PendingLoot(entry.bodyId(), entry.dimension(), entry.pos(), 0));
        }
        com.beltatix.zenkai.feature.advancement.ZenkaiTriggers.MILESTONE.get().trigger(sp, "earth_visit");
        PlayerLifeCycle.sync(sp);
    }

    /** One attempt to reclaim a body's items. True when done: the body was looted, or its dimension no
     *  longer exists. False when the body entity isn't found yet. */
    private static boolean tryLoot(ServerPlayer sp, java.util.UUID bodyId,
                                   net.minecraft.resources.ResourceKey<Level> dim, net.minecraft.core.BlockPos pos) {
        ServerLevel lvl = sp.server.getLevel(dim);
        // Returning true also stops further retries for this body.
        if (lvl == null) return true; // dimension gone → nothing to collect
        // Loads the chunk so the entity lookup can succeed; the entity may still appear later,
        // hence the retries.
        lvl.getChunkAt(pos);
        if (lvl.getEntity(bodyId) instanceof com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity body) {
            com.beltatix.zenkai.feature.player.death.PlayerBodyLoot.takeAll(sp, body);
            return true;
        }
        return false;
    }

    /**
     * Ends the visit: starts the configured cooldown, drops any pending loot and anchors the player in the
     * Otherworld. {@code died} marks a death during the visit, which leaves a new body behind.
     */
    public static void end(ServerPlayer sp, boolean died) {
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        f.setEarthVisitTicksLeft(0);
        f.setEarthVisitCooldownTicks((long) com.beltatix.zenkai.config.ServerConfig.PERMADEATH_VISIT_COOLDOWN_DAYS.get() * 24_000L);
        // Dropped first so a retry can't loot the old body after the visit ended.
        PENDING_LOOT.remove(sp.getUUID());
        // Runs before anchoring so the new body spawns where the player died.
        if (died) leaveNewBody(sp);
        OtherworldManager.anchorInOtherworld(sp);
        sp.sendSystemMessage(Component.translatable(died ? "zenkai.visit.died" : "zenkai.visit.ended"));
    }

    /** A death during a visit ends it here, once: the new body and the trip back replace the ordinary death
     *  (which would leave a second body), and the player goes back whole, as after a respawn. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || !isOnVisit(sp)) return;
        e.setCanceled(true);
        sp.setHealth(sp.getMaxHealth());
        PlayerStatsAttachment.get(sp).refillOnRespawn();
        end(sp, true);
        PlayerLifeCycle.sync(sp);
    }

    /** Death during a visit: spawns a new body holding the inventory and Curios items (or drops them),
     *  clears the player's inventory and Curios slots, and registers the body. */
    private static void leaveNewBody(ServerPlayer sp) {
        // Copies are taken because the inventory and Curios slots are cleared below.
        java.util.List<net.minecraft.world.item.ItemStack> items = new java.util.ArrayList<>();
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = sp.getInventory().getItem(i);
            if (!s.isEmpty()) items.add(s.copy());
        }
        java.util.List<com.beltatix.zenkai.compat.CuriosCompat.Equipped> curios =
                com.beltatix.zenkai.compat.CuriosCompat.allEquipped(sp);
        for (var c : curios) if (!c.stack().isEmpty()) items.add(c.stack().copy());

        var snap = com.beltatix.zenkai.feature.player.death.PlayerBodyManager.Snapshot.capture(sp);
        boolean hold = com.beltatix.zenkai.feature.player.death.PlayerBodyManager.holdsItems();
        com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity body =
                com.beltatix.zenkai.feature.player.death.PlayerBodyManager.spawnFor(sp, sp.serverLevel(),
                        hold ? items : java.util.List.of(), snap);
        // A spawned body holding the items also takes the XP share; otherwise the items are dropped.
        if (body != null && hold) {
            // XP moves to the body only with the items; when items are dropped, the player keeps
            // their XP.
            body.setXp(com.beltatix.zenkai.feature.player.death.PlayerBodyManager.xpShare(snap.xp()));
            sp.setExperienceLevels(0);
            sp.setExperiencePoints(0);
        } else {
            for (net.minecraft.world.item.ItemStack s : items) sp.drop(s, true, false);
        }
        sp.getInventory().clearContent();
        for (var c : curios) {
            com.beltatix.zenkai.compat.CuriosCompat.handler(sp, c.id())
                    .ifPresent(h -> h.setStackInSlot(c.index(), net.minecraft.world.item.ItemStack.EMPTY));
        }
        // Registered only when a body was actually spawned.
        if (body != null) com.beltatix.zenkai.feature.player.death.PlayerBodyManager.registerCreated(sp, body);
    }

    /** Counts the visit down once per player tick, or the cooldown when no visit is running. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        long left = f.getEarthVisitTicksLeft();
        // The cooldown counts down only while no visit is running.
        if (left <= 0) {
            long cd = f.getEarthVisitCooldownTicks();
            if (cd > 0) {
                // Re-synced every 200 ticks and when the cooldown ends, so the client's timer stays current.
                f.setEarthVisitCooldownTicks(--cd);
                // Every 200 ticks is every 10 seconds.
                if (cd <= 0 || sp.tickCount % 200 == 0) PlayerLifeCycle.sync(sp);
            }
            return;
        }
        // A voided visit starts no cooldown and sends no message.
        if (!f.isInOtherworld()) {            // no longer in the Otherworld — the visit is void
            f.setEarthVisitTicksLeft(0);
            PENDING_LOOT.remove(sp.getUUID());
            return;
        }
        f.setEarthVisitTicksLeft(--left);
        // Ends on the tick the count reaches zero; a 1-tick visit ends on its first tick.
        if (left <= 0) { end(sp, false); return; }

        // Every 20 ticks is about once per second.
        if (sp.tickCount % 20 == 0) {
            // Retry any pending loot, then sync.
            retryLoot(sp);
            PlayerLifeCycle.sync(sp);
        }
    }

    /** Re-attempt a pending body loot after arrival (chunk streaming). Gives up after LOOT_RETRIES so a
     *  destroyed/ emptied body can't cause an endless retry loop. */
    private static void retryLoot(ServerPlayer sp) {
        PendingLoot p = PENDING_LOOT.get(sp.getUUID());
        if (p == null) return;
        // The initial attempt in start does not count; with tries 0 to 14, the fifteenth failed
        // retry drops the entry.
        if (tryLoot(sp, p.bodyId(), p.dim(), p.pos()) || p.tries() + 1 >= LOOT_RETRIES) {
            PENDING_LOOT.remove(sp.getUUID());
        } else {
            PENDING_LOOT.put(sp.getUUID(), new PendingLoot(p.bodyId(), p.dim(), p.pos(), p.tries() + 1));
        }
    }

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        // Pending loot is per session; logging out abandons it.
        PENDING_LOOT.remove(e.getEntity().getUUID());
    }

    /** A raw tick count as a coarse, rounded-up label in days or hours (1000 ticks). */
    public static String remainingLabel(long ticks) {
        // Rounds up: 24000 ticks is 1 d, 24001 is 2 d.
        if (ticks >= 24_000L) return ((ticks + 23_999) / 24_000L) + " d";
        // 1000 ticks per hour, at least 1: 0 ticks shows 1 h, 1500 shows 2 h.
        return Math.max(1L, (ticks + 999) / 1000) + " h";
    }
}
