// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The entity nearest {@code from} in {@code box} whose box the segment from-to crosses. */
    public static EntityHitResult getEntityHitResult(net.minecraft.world.level.Level level, Entity shooter, Vec3 from, Vec3 to,
                                                     AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(shooter, from, to, box, filter, Double.MAX_VALUE);
    }

    /** The nearest entity in {@code box} whose box the segment from-to crosses, within {@code maxDistSq}. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, double maxDistSq) {
        Entity best = null;
        double bestSq = maxDistSq;
        for (Entity e : shooter.level().getEntitiesOfClass(Entity.class, box, x -> x != shooter && filter.test(x))) {
            AABB b = e.getBoundingBox().inflate(0.3);
            Vec3 d = to.subtract(from);
            int steps = Math.max(1, (int) Math.ceil(d.length() / 0.1));
            for (int i = 0; i <= steps; i++) {
                Vec3 p = from.add(d.scale(i / (double) steps));
                if (b.contains(p)) {
                    double sq = from.distanceToSqr(p);
                    if (sq < bestSq) { bestSq = sq; best = e; }
                    break;
                }
            }
        }
        return best == null ? null : new EntityHitResult(best);
    }
}
