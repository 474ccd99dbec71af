/*
 * Plays a mob's next transformation once its body health falls to that stage's threshold.
 * pending() picks the list entry at the stats' current stage index and checks it against the
 * health percentage. start() halts navigation, marks the mob transforming and records an end tick.
 * The goal then runs, uninterruptible, until game time reaches that tick. stop() clears the flag,
 * may restore the target and advances the stage, so the following list entry becomes the one
 * checked.
 */
package com.beltatix.zenkai.content.entity.ai;

import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;
import com.beltatix.zenkai.feature.combat.ZenkaiStats;
import com.beltatix.zenkai.feature.combat.entity.EntityStatDef;
import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.combat.entity.EntityTransformation;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** When the next stage's health threshold is crossed, plays its transformation;
 *  the mob stops moving until it ends, then advances to that stage. */
public class TransformationGoal extends Goal {
    private final ZenkaiDefaultMob mob;
    private final List<EntityTransformation> stages;
    private EntityTransformation current;
    private long endsAt;
    private LivingEntity startTarget;

    public TransformationGoal(ZenkaiDefaultMob mob, List<EntityTransformation> stages) {
        this.mob = mob;
        this.stages = stages;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    /**
     * Returns null with no target, when dead, or when the stage index has passed the end of the
     * list. A zero max body counts as full health. Example: body 30 of 120 is 25%, so a stage with
     * atHealthPct 25 is returned.
     */
    private EntityTransformation pending() {
        if (mob.getTarget() == null || !mob.isAlive()) return null;
        EntityStats stats = ZenkaiStats.entityStats(mob);
        if (stats == null || stats.getStage() >= stages.size()) return null;
        EntityTransformation next = stages.get(stats.getStage());
        float frac = stats.getBodyMax() <= 0 ? 1f : (float) stats.getBody() / stats.getBodyMax();
        return frac * 100f <= next.atHealthPct() ? next : null;
    }

    @Override
    public boolean canUse() { return pending() != null; }

    @Override
    public boolean canContinueToUse() {
        return mob.isAlive() && mob.level().getGameTime() < endsAt;
    }

    @Override
    public boolean isInterruptable() { return false; }

    @Override
    public void start() {
        current = pending();
        // With no pending stage, endsAt equals the current time, so canContinueToUse fails on the
        // next check.
        endsAt = mob.level().getGameTime() + (current == null ? 0 : current.durationTicks());
        startTarget = mob.getTarget(); // restored in stop() if the target was lost meanwhile
        mob.getNavigation().stop();
        mob.setTransforming(true);
    }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t != null) mob.getLookControl().setLookAt(t, 30f, 30f);
    }

    @Override
    public void stop() {
        mob.setTransforming(false);
        // The old target is restored only if the mob has none now and the old one is still alive.
        if (mob.isAlive() && mob.getTarget() == null
                && startTarget != null && startTarget.isAlive()) {
            mob.setTarget(startTarget);
        }
        startTarget = null;
        // Advancing only in stop() keeps the stage index pointing at the entry this run played
        // until it finishes.
        if (mob.isAlive() && current != null) {
            EntityStats stats = ZenkaiStats.entityStats(mob);
            EntityStatDef d = mob.statDef();
            if (stats != null && d != null) stats.advanceStage(d, mob, current);
            current = null;
        }
    }
}
