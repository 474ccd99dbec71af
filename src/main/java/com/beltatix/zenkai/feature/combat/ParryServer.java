package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.api.event.PlayerParryEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.registry.ModDamageTypes;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All state is static, keyed by player UUID and measured in the game ticks of the player's level.
 * Logout clears every map.
 */
@EventBusSubscriber(modid = "zenkai")
public final class ParryServer {
    private ParryServer() {}

    /**
     * The tick at which the window closes. The window is open only while this value is greater
     * than the current tick.
     */
    private static final Map<UUID, Long> WINDOW_UNTIL = new ConcurrentHashMap<>();
    /** When the current parry window OPENED, to grade PERFECT (open early) vs LATE. */
    private static final Map<UUID, Long> OPENED_AT = new ConcurrentHashMap<>();
    /**
     * The tick from which a new window may open. It is set when a window opens, so the cooldown
     * counts from opening, not from the window's end.
     */
    private static final Map<UUID, Long> READY_AT = new ConcurrentHashMap<>();
    /**
     * Always put and removed together with COUNTER_MULT, so the bonus pays out on one strike at
     * most.
     */
    private static final Map<UUID, Long> COUNTER_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> COUNTER_MULT = new ConcurrentHashMap<>();
    /**
     * Players who opted to parry by blocking ("parry on block"). When such a player blocks,
     * {@link #deferBlock} opens the parry window without cooldown feedback and the block
     * itself is deferred ({@link #PENDING_BLOCK}) until the window ends, so a deflect plays
     * like a parry, not a block.
     */
    private static final Set<UUID> PARRY_ON_BLOCK = ConcurrentHashMap.newKeySet();
    /**
     * Turning the mode off also drops any deferred block, so the tick handler never starts it
     * later.
     */
    public static void setParryOnBlock(ServerPlayer sp, boolean on) {
        if (on) PARRY_ON_BLOCK.add(sp.getUUID());
        else { PARRY_ON_BLOCK.remove(sp.getUUID()); PENDING_BLOCK.remove(sp.getUUID()); }
    }

    /** Parry-on-block windows whose block is still deferred: uuid →
     *  the tick the block should start if no blow arrives first. */
    private static final Map<UUID, Long> PENDING_BLOCK = new ConcurrentHashMap<>();

    /** Vertical launch speed of a parry knockback. */
    private static final double KNOCKBACK_LIFT = 0.2;

    /**
     * Block activation hook. If the player is in parry-on-block mode (and gating allows)
     * the guard opens as a parry window instead of a block: returns {@code true} when the
     * parry branch was taken (caller skips the block). The window itself stays fully open
     * for deflects ({@link #windowOpen} ignores the deferred block state).
     */
    public static boolean deferBlock(ServerPlayer sp) {
        // Returning false means the caller performs a normal block.
        if (!ServerConfig.parryEnabled() || !PARRY_ON_BLOCK.contains(sp.getUUID())) return false;
        if (!GuardHands.canGuard(sp)) return false;
        // No cooldown packet is sent because a normal block follows as the fallback.
        long end = open(sp, false);   // no cooldown feedback here
        if (end < 0) return false;    // on parry cooldown → fall back to a normal block
        // The key is the window's end tick. On that tick windowOpen already reports closed, so the
        // block starts exactly when deflecting stops.
        PENDING_BLOCK.put(sp.getUUID(), end);
        return true;
    }

    /** Drop a deferred parry block — the blow was deflected as a parry, so
     *  the held guard must NOT kick into the block. */
    public static void cancelPendingBlock(ServerPlayer sp) {
        // With the entry gone, onPlayerTick never calls setBlocking for this window.
        PENDING_BLOCK.remove(sp.getUUID());
    }

    /**
     * Open the parry window on explicit activation. Requires parry enabled, race chosen,
     * not downed, not stunned, combat mode active, hands able to guard, and an idle or
     * blocking action state.
     */
    public static void tryActivate(ServerPlayer sp) {
        if (!ServerConfig.parryEnabled()) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen() || att.flags().isDowned() || StunState.isStunned(sp)) return;
        if (!CombatModeServerState.isActive(sp.getUUID())) return;
        if (!GuardHands.canGuard(sp)) return;
        // Only stand in for an idle stance (NONE) or an already-blocking BLOCK.
        ActionState st = ActionStateServer.get(sp);
        if (!st.isNone() && st.type() != ActionType.BLOCK) return;
        // The result is not needed. open has already sent the remaining cooldown when it refused.
        if (open(sp, true) < 0) return; // on cooldown → "not ready" feedback
    }

    /**
     * Open the parry window: start the cooldown, play the sound and the parry animation.
     * Returns the window-end tick, or {@code -1} when it can't open yet (disabled or on
     * cooldown). {@code notifyCooldown} controls whether the remaining cooldown is sent
     * to the player when it can't open.
     */
    private static long open(ServerPlayer sp, boolean notifyCooldown) {
        if (!ServerConfig.parryEnabled()) return -1;
        long now = sp.level().getGameTime();
        UUID id = sp.getUUID();
        // A player who never parried defaults to 0, so they are always ready.
        long readyAt = READY_AT.getOrDefault(id, 0L);
        if (readyAt > now) {
            if (notifyCooldown)
                PacketDistributor.sendToPlayer(sp, new ParryCooldownPacket((int) (readyAt - now)));
            return -1;
        }
        // For example, 6 base plus 2 bonus ticks opened at tick 100 gives end 108. The window is
        // open on ticks 100 to 107.
        int window = ServerConfig.parryWindowTicks()
                + SkillEffects.parryWindowBonus(sp); // parry_mastery
        long end = now + window;
        WINDOW_UNTIL.put(id, end);
        OPENED_AT.put(id, now);
        READY_AT.put(id, now + ServerConfig.parryCooldownTicks());
        if (sp.level() instanceof ServerLevel lvl) {
            lvl.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.7f);
        }
        // The parry pose is sent on its own cosmetic packet to the player and its trackers.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new ParryAnimPacket(sp.getId()));
        return end;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        long now = sp.level().getGameTime();
        // Parry-on-block: if the deferred guard was never parried in time, start the real block now.
        Long pending = PENDING_BLOCK.get(sp.getUUID());
        // The entry is removed before setBlocking so the block is started only once.
        if (pending != null && pending <= now) {
            PENDING_BLOCK.remove(sp.getUUID());
            ActionResolver.setBlocking(sp, true, true);
        }
        // The deferred-block check must come before this return. succeed can empty WINDOW_UNTIL
        // while a deferred block is still pending.
        if (WINDOW_UNTIL.isEmpty()) return;   // hot path, nobody parrying
        Long until = WINDOW_UNTIL.get(sp.getUUID());
        if (until == null) return;
        // When until equals now, the window counts as expired, which agrees with windowOpen.
        if (until > now) return;               // window still open
        // Reaching here means no hit landed, because succeed would already have removed the entry.
        WINDOW_UNTIL.remove(sp.getUUID());
        OPENED_AT.remove(sp.getUUID());
        // Window expired with no hit — re-sync the HUD cooldown countdown.
        long left = READY_AT.getOrDefault(sp.getUUID(), 0L) - now;
        // If the cooldown has already run out, nothing is sent.
        if (left > 0) PacketDistributor.sendToPlayer(sp, new ParryCooldownPacket((int) left));
    }

    /** True when {@code sp} is inside an active parry window. */
    private static boolean windowOpen(ServerPlayer sp) {
        // Disabling parry in config closes existing windows at once, even though their map entries
        // remain.
        if (!ServerConfig.parryEnabled()) return false;
        Long until = WINDOW_UNTIL.get(sp.getUUID());
        return until != null && until > sp.level().getGameTime();
    }

    /**
     * Melee parry check. If {@code defender} is in a window, a living attacker other than
     * the defender exists, and the hit is neither a ki projectile nor an explosion, post
     * the parry event; unless it is cancelled, apply the parry and return {@code true}
     * so the caller cancels the hit.
     */
    public static boolean tryParry(ServerPlayer defender, DamageSource src) {
        if (!windowOpen(defender)) return false;
        // Sources with no living attacker, and self-damage, are never parried.
        if (!(src.getEntity() instanceof LivingEntity attacker) || attacker == defender) return false;
        // Ki projectiles are parried through tryParryProjectile instead.
        if (src.getDirectEntity() instanceof KiProjectileEntity) return false;
        if (src.is(DamageTypeTags.IS_EXPLOSION)) return false;
        // The perfect flag sent in the event and the grade in succeed are both read on the same
        // tick, so they agree.
        if (NeoForge.EVENT_BUS.post(
                new PlayerParryEvent(defender, attacker, false,
                        isPerfectNow(defender.getUUID(), defender.level().getGameTime()))).isCanceled()) return false;
        succeed(defender, attacker, false);
        return true;
    }

    // ── NPC (mob) parry — a chance roll instead of a timed window ──────────

    /**
     * Roll for an NPC parry against an incoming direct melee hit. Requires the mob to have
     * AI, the physical combat goal allowed and Kiai known, and its parry cooldown to be
     * ready. On success sends the attacker flying, shows the parry spark, and returns
     * {@code true} so the caller cancels the damage. Returns {@code false} for anything
     * else (the mob resolves the hit normally).
     */
    public static boolean tryMobParry(ZenkaiDefaultMob mob,
                                      DamageSource src) {
        if (!ServerConfig.parryEnabled() || mob.level().isClientSide()) return false;
        if (!(src.getEntity() instanceof LivingEntity attacker) || attacker == mob) return false;
        // Melee only: the attacker must be the direct source of the hit.
        if (src.getDirectEntity() != attacker) return false;
        if (src.is(DamageTypeTags.IS_EXPLOSION)) return false;
        if (mob.isNoAi()) return false;                       // scenery NPC — never parries
        double chance = ServerConfig.parryNpcChance();
        if (chance <= 0) return false;                        // 0% → never parries
        if (!mob.combatGoalAllowed("physical") || !mob.knowsKiai()) return false;

        // Cooldown gate — burned on every roll, hit or miss.
        long now = mob.level().getGameTime();
        // A hit during cooldown does not roll and does not extend the cooldown.
        if (mob.parryReadyAt() > now) return false;
        mob.setParryReadyAt(now + ServerConfig.parryCooldownTicks());

        // nextDouble lies in [0, 1), so a chance of 1 or more always parries, and 0.25 parries one
        // roll in four.
        if (mob.getRandom().nextDouble() >= chance) return false;  // fail the roll → resolve hit normally

        // Parry lands — knock the attacker back the configured distance.
        Vec3 away = attacker.position().subtract(mob.position());
        // The knockback is flattened to the horizontal, so height differences do not tilt it.
        away = new Vec3(away.x, 0, away.z);
        // If the attacker stands at the mob's own x/z, the mob's facing is used, which avoids
        // normalizing a zero vector.
        away = away.lengthSqr() < 1.0E-6 ? mob.getLookAngle() : away.normalize();
        // k is solved for the same lift that is then applied as vertical speed. Changing one
        // without the other breaks the distance.
        double k = speedForDistance(ServerConfig.parryKnockbackBlocks(), KNOCKBACK_LIFT);
        attacker.setDeltaMovement(away.x * k, KNOCKBACK_LIFT, away.z * k);
        // This marks the new motion to be sent to clients, so a player attacker actually moves.
        attacker.hurtMarked = true;

        if (mob.level() instanceof ServerLevel lvl) {
            Vec3 c = mob.position().add(0, mob.getBbHeight() * 0.65, 0).add(mob.getLookAngle().scale(0.6));
            // The mob burst is always white, whereas a player parry uses the aura color.
            lvl.sendParticles(ModParticles.impact(0xFFFFFF, 1.8f),
                    c.x, c.y, c.z, 1, 0, 0, 0, 0);
            lvl.sendParticles(ModParticles.spark(0xFFFFFF, 1.0f),
                    c.x, c.y, c.z, 12, 0.3, 0.3, 0.3, 0.25);
            lvl.playSound(null, c.x, c.y, c.z, SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 0.55f, 1.9f);
            lvl.playSound(null, c.x, c.y, c.z, SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8f, 1.6f);
        }
        return true;
    }

    // ── Parry grading ────────────────────

    /** True when this parry landed EARLY in the open window (the perfect beat). */
    private static boolean isPerfectNow(UUID id, long now) {
        Long openedAt = OPENED_AT.get(id);
        // The comparison is strict. With 3 perfect ticks and a window opened at tick 100, ticks
        // 100 to 102 are perfect and tick 103 is late. A missing entry is never perfect.
        return openedAt != null && (now - openedAt) < ServerConfig.parryPerfectTicks();
    }

    /**
     * Projectile parry check. If the hit is a deflectable {@link KiProjectileEntity} not
     * owned by {@code defender} and {@code defender} is in a window, post the parry event;
     * unless it is cancelled, a perfect parry sends the shot back at its owner and a late
     * one scatters it, then the parry is awarded.
     */
    public static boolean tryParryProjectile(ServerPlayer defender, KiProjectileEntity proj) {
        // Non-deflectable shots hit normally even inside a window.
        if (!windowOpen(defender) || !proj.canBeDeflected()) return false;
        if (proj.getOwner() == defender) return false;   // never deflect your own shot
        // Listeners may veto the deflect.
        PlayerParryEvent deflectEvt =
                NeoForge.EVENT_BUS.post(
                        new PlayerParryEvent(defender,
                                proj.getOwner() instanceof LivingEntity owner ? owner : null, true,
                                isPerfectNow(defender.getUUID(), defender.level().getGameTime())));
        if (deflectEvt.isCanceled()) return false;
        // Perfect parry sends the shot back; otherwise it is scattered.
        boolean perfect = isPerfectNow(defender.getUUID(), defender.level().getGameTime());
        if (perfect) {
            Entity origin = proj.getOwner();          // read BEFORE deflect() rewrites it
            // The speed is captured before deflect so the return shot keeps it.
            double speed = proj.getDeltaMovement().length();
            // If deflect refuses, succeed is skipped, so the window stays open and no reward is
            // given.
            if (!proj.deflect(defender)) return false;
            // A shot with no owner is sent straight back along its current motion.
            Vec3 dir = (origin != null)
                    ? origin.getBoundingBox().getCenter().subtract(proj.position()).normalize()
                    : proj.getDeltaMovement().scale(-1).normalize();
            // A floor of 0.4 blocks per tick makes even a slow shot travel back.
            proj.setDeltaMovement(dir.scale(Math.max(speed, 0.4)));
            proj.hasImpulse = true;
        } else {
            // A fresh Random is seeded from the defender's generator for the scatter.
            proj.scatterAround(new Random(defender.getRandom().nextLong()), defender);
        }
        // attacker is null here, so no reflect damage or knockback is applied.
        succeed(defender, null, true);
        return true;
    }

    /**
     * Shared success path. Ends the window, arms the counter-hit bonus, applies skill-based
     * ki / body recovery and — for a melee parry — reflects counter-damage and blows the
     * attacker back. For a projectile parry {@code attacker} is null, so those steps are
     * skipped.
     */
    private static void succeed(ServerPlayer defender, LivingEntity attacker, boolean projectile) {
        // Advancement milestones: parry_success always, parry_projectile on a PERFECT projectile deflect.
        ZenkaiTriggers.MILESTONE.get()
                .trigger(defender, "parry_success");
        UUID id = defender.getUUID();
        long now = defender.level().getGameTime();
        // The window is removed first, so one window yields at most one parry.
        WINDOW_UNTIL.remove(id);
        // Grade the beat by when the window OPENED — capture PERFECT now, then clear.
        boolean perfect = isPerfectNow(id, now);
        OPENED_AT.remove(id);
        if (projectile && perfect) {
            ZenkaiTriggers.MILESTONE.get()
                    .trigger(defender, "parry_projectile");
        }
        // Arm the counter-window for the defender's next strike.
        COUNTER_UNTIL.put(id, now + ServerConfig.parryCounterTicks());
        // The parts are added. For example, 1.5 base plus 0.25 skill plus 0.5 perfect gives 2.25.
        COUNTER_MULT.put(id, ServerConfig.parryCounterMult()
                + SkillEffects.parryCounterBonus(defender) // parry_counter
                + (perfect ? ServerConfig.parryPerfectBonus() : 0));

        if (attacker != null) {
            // Melee parry only: reflected counter-hit.
            if (!projectile) {
                // For example, a fraction of 0.3 with a melee value of 40 reflects 12 damage.
                double reflect = ServerConfig.parryReflectFraction()
                        * PlayerStatsAttachment.get(defender).computeMeleeFinal();
                PhysicalCombatServer.bridgedHit(
                        defender, attacker, reflect, ModDamageTypes.PARRY);
            }
            Vec3 away = attacker.position().subtract(defender.position());
            away = new Vec3(away.x, 0, away.z);
            away = away.lengthSqr() < 1.0E-6 ? defender.getLookAngle() : away.normalize();
            // This uses the same lift-matched solve as the NPC parry.
            double k = speedForDistance(ServerConfig.parryKnockbackBlocks(), KNOCKBACK_LIFT);
            attacker.setDeltaMovement(away.x * k, KNOCKBACK_LIFT, away.z * k);
            attacker.hurtMarked = true;
            // Punish a Zenkai mob: stop its pathing and lock its next action for the stun duration.
            if (attacker instanceof ZenkaiDefaultMob mob) {
                mob.getNavigation().stop();
                mob.markActionUsed(ServerConfig.parryStunTicks());
            }
        }

        PlayerStatsAttachment att = PlayerStatsAttachment.get(defender);
        // parry_ki_return / parry_body_heal — a fraction of max Ki / body back on a
        // successful parry.
        double ki = SkillEffects.parryKiReturn(defender);
        // For example, a max of 1000 with 0.05 returns 50, rounded to the nearest whole point.
        if (ki > 0) att.addEnergy((int) Math.round(att.getEnergyMax() * ki));
        double heal = SkillEffects.parryBodyHeal(defender);
        if (heal > 0) att.addBody((int) Math.round(att.getBodyMax() * heal));
        // The sync is sent only when something actually changed.
        if (ki > 0 || heal > 0) PlayerLifeCycle.syncIfServer(defender);

        // Feedback for the successful repel.
        if (defender.level() instanceof ServerLevel lvl) {
            Vec3 c = defender.position().add(0, defender.getBbHeight() * 0.65, 0)
                    .add(defender.getLookAngle().scale(0.6));
            // The parry burst takes the player's aura color.
            int rgb = AuraColors.resolve(defender);
            lvl.sendParticles(ModParticles.impact(rgb, 1.8f),
                    c.x, c.y, c.z, 1, 0, 0, 0, 0);
            lvl.sendParticles(ModParticles.spark(rgb, 1.0f),
                    c.x, c.y, c.z, 12, 0.3, 0.3, 0.3, 0.25);
            if (perfect) {
                // A PERFECT beat reads hotter: a bigger gold impact frame, a wider
                // spark shower, and a level-up chime.
                lvl.sendParticles(ModParticles.impact(0xFFD24A, 2.4f),
                        c.x, c.y, c.z, 1, 0, 0, 0, 0);
                lvl.sendParticles(ModParticles.spark(0xFFD24A, 1.2f),
                        c.x, c.y, c.z, 18, 0.4, 0.4, 0.4, 0.35);
                lvl.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 0.5f, 1.8f);
            }
            // Metallic "ping": anvil strike + amethyst resonance + shield-block ring.
            lvl.playSound(null, c.x, c.y, c.z, SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.55f, 1.9f);
            lvl.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 1.5f);
            lvl.playSound(null, c.x, c.y, c.z, SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        // The perfect beat grants MORE — call it out on the action bar.
        if (perfect) {
            defender.displayClientMessage(
                    Component.translatable("message.zenkai.parry_perfect"), true);
        }
    }

    // ── Knockback distance <-> launch velocity ───────────

    /** Per-tick motion constants used by the knockback simulation. */
    private static final double GRAVITY  = 0.08;
    private static final double VERTICAL_DRAG = 0.98;   // vertical drag applied after gravity
    private static final double DRAG     = 0.91;   // horizontal drag while airborne
    private static final double GROUND_DRAG = 0.546; // horizontal drag while on the ground
    private static final double MIN_HORIZ = 0.003;   // simulation stops below this horizontal speed

    /**
     * The launch horizontal speed that carries a target {@code targetBlocks} blocks
     * horizontally when launched with vertical speed {@code lift}. Found by bisection over
     * the simulation.
     */
    public static double speedForDistance(double targetBlocks, double lift) {
        // A non-positive distance gives no horizontal push. Callers still apply the lift.
        if (targetBlocks <= 0) return 0.0;
        // The result is capped near 4.0, so targets beyond travelled(4, lift) return about 4.
        double lo = 0.0, hi = 4.0;
        // 24 halvings shrink the interval to 4 / 2^24, about 2.4e-7 blocks per tick.
        for (int i = 0; i < 24; i++) {
            double mid = (lo + hi) / 2.0;
            // Bisection relies on travelled growing with v0.
            if (travelled(mid, lift) < targetBlocks) lo = mid; else hi = mid;
        }
        return (lo + hi) / 2.0;
    }

    /** Total horizontal slide a launch of speed {@code v0} / lift {@code lift} covers, by simulation. */
    public static double travelled(double v0, double lift) {
        // The launch starts at height 0. With lift 0 the first tick is already on the ground.
        double x = 0, y = 0, vx = v0, vy = lift;
        // The loop stops at 200 ticks or once the slide falls below MIN_HORIZ.
        for (int t = 0; t < 200 && vx > MIN_HORIZ; t++) {
            x += vx; y += vy;
            // With lift 0.2, y stays positive on ticks 0 to 4 and lands on tick 5. From then on
            // gravity keeps it grounded.
            boolean ground = y <= 0;
            if (ground) { y = 0; vy = 0; }
            vy = (vy - GRAVITY) * VERTICAL_DRAG;
            // Drag is applied after moving, so the first tick covers the full v0.
            vx *= ground ? GROUND_DRAG : DRAG;
        }
        return x;
    }

    // ── Counter-hit ──────

    /**
     * Counter-hit damage mult armed for {@code attacker} by a recent parry, or {@code 1}.
     * Consumed on read so it pays out exactly once; an expired window is cleared and
     * yields {@code 1}.
     */
    public static float consumeCounterMult(Entity attacker) {
        // Only players carry a counter bonus. Everything else gets 1.
        if (!(attacker instanceof ServerPlayer sp)) return 1f;
        UUID id = sp.getUUID();
        Long until = COUNTER_UNTIL.get(id);
        if (until == null) return 1f;
        // An expired bonus is cleared here, on the next read.
        if (until <= sp.level().getGameTime()) {
            COUNTER_UNTIL.remove(id); COUNTER_MULT.remove(id); return 1f;
        }
        // Both entries are removed so the multiplier applies to this one strike only.
        COUNTER_UNTIL.remove(id);
        Double m = COUNTER_MULT.remove(id);
        return m == null ? 1f : m.floatValue();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().getUUID();
        // The parry-on-block choice and the cooldown are both forgotten, so a relog resets them.
        WINDOW_UNTIL.remove(id); OPENED_AT.remove(id); PENDING_BLOCK.remove(id);
        PARRY_ON_BLOCK.remove(id);
        READY_AT.remove(id); COUNTER_UNTIL.remove(id); COUNTER_MULT.remove(id);
    }
}
