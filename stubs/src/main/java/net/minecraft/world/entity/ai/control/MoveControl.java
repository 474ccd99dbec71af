// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves the mob straight toward the wanted position, its speed times the movement-speed attribute per tick. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed; hasWanted = true;
    }

    public boolean hasWanted() { return hasWanted; }

    public void tick() {
        if (!hasWanted) return;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (dist <= step || dist < 1.0E-4) {
            mob.setPos(wantedX, wantedY, wantedZ);
            hasWanted = false;
        } else {
            mob.setPos(mob.getX() + dx / dist * step, mob.getY() + dy / dist * step, mob.getZ() + dz / dist * step);
            mob.setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
        }
    }
}
