// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Straight-line paths: each tick it hands the goal point to the move control until it is reached. */
public class PathNavigation {
    protected final Mob mob;
    private double x, y, z, speed;
    private boolean active;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.x = x; this.y = y; this.z = z; this.speed = speed; active = true;
        return true;
    }

    public boolean moveTo(Entity e, double speed) { return moveTo(e.getX(), e.getY(), e.getZ(), speed); }
    public void stop() { active = false; }
    public boolean isDone() { return !active; }
    public boolean isInProgress() { return active; }

    public void tick() {
        if (!active) return;
        if (mob.distanceToSqr(x, y, z) < 0.25) { active = false; return; }
        mob.getMoveControl().setWantedPosition(x, y, z, speed);
    }
}
