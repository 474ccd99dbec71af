// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Targets whoever last hurt the mob; with alert on, mobs of the same kind nearby join in. */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    /**
     * The classes are ignored in this stub; in Minecraft they name the mob types that are not
     * alerted.
     */
    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcements) {
        alertSameType = true;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp || !attacker.isAlive()) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public void start() {
        targetMob = mob.getLastHurtByMob();
        mob.setTarget(targetMob);
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) alertOthers();
    }

    protected void alertOthers() {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        for (var e : mob.level().getAllEntities()) {
            if (e instanceof Mob other && other != mob && other.getClass() == mob.getClass()
                    && other.getTarget() == null && other.distanceToSqr(mob) <= range * range
                    && !other.isAlliedTo(targetMob)) {
                other.setTarget(targetMob);
            }
        }
    }
}
