// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Walks the mob back toward its restriction centre when it is outside it. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() { return !mob.isWithinRestriction(); }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() {
        BlockPos c = mob.getRestrictCenter();
        mob.getNavigation().moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, speed);
    }
}
