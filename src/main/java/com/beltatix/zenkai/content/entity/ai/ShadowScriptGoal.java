package com.beltatix.zenkai.content.entity.ai;

import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.misc.ShadowDebugMode;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.combat.ZenkaiStats;
import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a debug shadow clone through {@link ShadowDebugMode}'s
 * {@link ShadowDebugMode#scripted() scripted} behaviors while its debug mode is scripted.
 * <p>
 * Each tick it re-asserts {@link ShadowCloneEntity#setBlocking} (on only in
 * {@link ShadowDebugMode#BLOCK}); {@link ShadowDebugMode#SPAM_KI} also sets the
 * ki attack pose and fires ki blasts at the target on a fixed cadence.
 */
public class ShadowScriptGoal extends Goal {

    /** {@link ShadowDebugMode#FOLLOW} holds this distance off the target. */
    private static final double FOLLOW_DISTANCE = 4.0;

    /** {@link ShadowDebugMode#FLEE} runs until this far away, then stops. */
    private static final double FLEE_TRIGGER = 12.0;

    private final ShadowCloneEntity mob;

    /** Counts ticks toward the next {@link ShadowDebugMode#SPAM_KI} cast. */
    private int ticks;

    public ShadowScriptGoal(ShadowCloneEntity mob) {
        this.mob = mob;
        // MOVE and LOOK stop lower-priority goals from steering or turning the clone while a
        // script runs.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        ShadowDebugMode m = mob.debugMode();
        return m != null && m.scripted();
    }

    @Override
    public boolean canContinueToUse() {
        // Re-checked each tick, so switching to a non-scripted mode ends the goal and stop()
        // clears block and pose.
        return canUse();
    }

    @Override
    public void start() {
        // Each start counts a fresh interval, so the first SPAM_KI blast comes one full interval
        // later.
        ticks = 0;
    }

    @Override
    public void stop() {
        // Clear the guard when the script stops so a clone never stays frozen in a block.
        mob.setBlocking(false);
        mob.setAttackPose(PosedAttacker.POSE_NONE);
    }

    // Tick every game tick so the SPAM_KI interval is counted exactly.
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ShadowDebugMode mode = mob.debugMode();
        LivingEntity target = mob.debugTarget();
        // With no mode or target nothing changes; blocking and pose keep their last values.
        if (mode == null || target == null) return;

        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double dist = mob.distanceTo(target);
        // Set every tick, so moving from BLOCK to another scripted mode drops the guard without
        // stop().
        mob.setBlocking(mode == ShadowDebugMode.BLOCK);

        switch (mode) {
            case FOLLOW -> {
                if (dist > FOLLOW_DISTANCE) {
                    mob.getNavigation().moveTo(target, 1.2);
                } else {
                    mob.getNavigation().stop();
                }
            }
            case FLEE -> {
                if (dist < FLEE_TRIGGER) {
                    Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, target.position());
                    // No spot found: navigation is left as is and the search retries next tick.
                    if (away != null) {
                        mob.getNavigation().moveTo(away.x, away.y, away.z, 1.3);
                    }
                } else {
                    mob.getNavigation().stop();
                }
            }
            case SPAM_KI -> {
                mob.getNavigation().stop();
                // Only stop() clears this pose, so it stays if the mode changes to another
                // scripted one.
                mob.setAttackPose(PosedAttacker.POSE_KI_RIGHT);
                // Explicit interval if set, otherwise the technique's cooldown plus charge time.
                int interval = mob.debugKiInterval() > 0
                        ? mob.debugKiInterval()
                        : Math.max(1, KiCombatServer.cooldownTicksFor(mob.debugKiType(), mob.debugKiSize())
                            + KiCombatServer.chargeTicksFor(mob.debugKiType(), mob.debugKiSize()));
                // With no explicit interval, cooldown 20 plus charge 10 gives one blast every 30
                // ticks; max(1) keeps a zero sum at one per tick.
                if (++ticks >= interval) {
                    ticks = 0;
                    fireKi(target);
                }
            }
            default -> mob.getNavigation().stop();
        }
    }

    /** Fires one ki blast at the target. */
    private void fireKi(LivingEntity target) {
        // The counter was already reset, so on the client this cast is simply skipped.
        if (mob.level().isClientSide()) return;
        KiTechniqueType type = mob.debugKiType();
        int size = mob.debugKiSize();
        EntityStats stats = ZenkaiStats.entityStats(mob);
        // A mob without stats fires with ki power 0.
        double kiPower = stats == null ? 0.0 : stats.computeKiPowerFinal();
        double damage = KiCombatServer.computeDamage(kiPower, type, size);
        // Face the target before firing.
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        mob.triggerAnim("KiAttack", "ki_shoot");

        // The projectile flies from the eyes toward the center of the target's bounding box.
        Vec3 eye = mob.getEyePosition();
        Vec3 dir = target.getBoundingBox().getCenter().subtract(eye).normalize();
        KiProjectileEntity proj = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), mob.level());
        proj.configure(mob, type, type.defaultRgb(), size, damage, 100, TechniqueEffect.NONE);
        // Spawns 0.9 blocks out along the aim line rather than at the eye itself.
        Vec3 spawn = eye.add(dir.scale(0.9));
        proj.setPos(spawn.x, spawn.y, spawn.z);
        proj.setDeltaMovement(dir.scale(type.speed()));
        mob.level().addFreshEntity(proj);
    }
}
