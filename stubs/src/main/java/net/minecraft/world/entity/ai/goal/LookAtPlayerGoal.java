// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Looks at the nearest entity of a kind within range. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    protected Entity lookAt;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    /**
     * Unlike Minecraft, which starts this goal on a 2% chance and looks for a limited time, this
     * stub looks whenever one is in range.
     */
    @Override
    public boolean canUse() {
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (Entity e : mob.level().getAllEntities()) {
            if (e != mob && lookAtType.isInstance(e) && e.isAlive() && mob.distanceToSqr(e) <= best) {
                best = mob.distanceToSqr(e);
                lookAt = e;
            }
        }
        return lookAt != null;
    }

    @Override public void tick() { if (lookAt != null) mob.getLookControl().setLookAt(lookAt, 10.0F, 10.0F); }
}
