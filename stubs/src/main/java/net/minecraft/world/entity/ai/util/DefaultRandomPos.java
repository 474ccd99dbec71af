// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random spots for wandering mobs. */
public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    /** A spot up to {@code range} blocks away on the side opposite {@code avoid}, or null when the mob stands on it. */
    public static Vec3 getPosAway(PathfinderMob mob, int range, int yRange, Vec3 avoid) {
        Vec3 away = mob.position().subtract(avoid);
        if (away.lengthSqr() < 1.0E-6) return null;
        double turn = (mob.getRandom().nextDouble() - 0.5) * Math.PI / 2;
        Vec3 dir = away.normalize().yRot((float) turn);
        double dist = range * (0.5 + 0.5 * mob.getRandom().nextDouble());
        return mob.position().add(dir.x * dist, 0, dir.z * dist);
    }
}
