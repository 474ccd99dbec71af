package com.beltatix.zenkai.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Dónde están las manos de una entidad viva: los puños al final de los brazos colgando, según su
 * giro de cuerpo y su escala, y el marco de cada mano (derecha del cuerpo, a lo largo del brazo
 * hacia abajo, al frente).
 */
public final class PlayerHandTracker {

    private PlayerHandTracker() {}

    /** Puños en el mundo. */
    public record Anchors(Vec3 right, Vec3 left) {}

    /** Separación lateral de cada puño y su altura sobre los pies, en bloques a escala 1. */
    private static final double SIDE = 0.35, HEIGHT = 0.70;

    public static @Nullable Anchors get(int entityId) {
        LivingEntity e = living(entityId);
        if (e == null) return null;
        Vec3 r = rightOf(e).scale(SIDE * e.getScale());
        Vec3 base = e.position().add(0, HEIGHT * e.getScale(), 0);
        return new Anchors(base.add(r), base.subtract(r));
    }

    /**
     * Marcos de las manos: 0..2 la derecha, 3..5 la izquierda (derecha, brazo abajo, frente), y
     * 6 y 7 los puños derecho e izquierdo relativos a la cámara.
     */
    public static @Nullable Vec3[] axes(int entityId) {
        Anchors a = get(entityId);
        if (a == null) return null;
        LivingEntity e = living(entityId);
        Vec3 right = rightOf(e), down = new Vec3(0, -1, 0), front = down.cross(right).scale(-1);
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        return new Vec3[]{right, down, front, right, down, front, a.right().subtract(cam), a.left().subtract(cam)};
    }

    private static @Nullable LivingEntity living(int id) {
        var level = Minecraft.getInstance().level;
        Entity e = level == null ? null : level.getEntity(id);
        return e instanceof LivingEntity le && le.isAlive() ? le : null;
    }

    /** Derecha del cuerpo (el frente es (-sin, 0, cos) del giro). */
    private static Vec3 rightOf(LivingEntity e) {
        double yaw = Math.toRadians(e.yBodyRot);
        return new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
    }
}
