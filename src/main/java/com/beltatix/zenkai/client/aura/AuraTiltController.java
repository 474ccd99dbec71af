package com.beltatix.zenkai.client.aura;

import com.beltatix.zenkai.client.fly.FlightController;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Inclina el aura con el cuerpo en vuelo: la misma inclinación de {@link FlightController}
 * (cabeceo sobre el eje derecho del cuerpo, alabeo sobre el frontal), girando alrededor de un
 * pivote a media altura del cuerpo, en coordenadas relativas a los pies.
 */
public final class AuraTiltController {

    private AuraTiltController() {}

    /** Altura del pivote sobre los pies, en bloques. */
    private static final float PIVOT_Y = 0.9f;
    private static final Vector3f UP = new Vector3f(0f, 1f, 0f);

    /** Solo para capturas: si no es null, el eje vertical del aura apunta aquí, sin mirar el vuelo. */
    public static @Nullable Vector3f debugAxis;

    /** Giro actual del aura de la entidad, o null si no está inclinada. */
    public static @Nullable Quaternionf currentRotation(int entityId) {
        if (debugAxis != null) return new Quaternionf().rotationTo(UP, new Vector3f(debugAxis).normalize());
        var level = Minecraft.getInstance().level;
        Entity e = level == null ? null : level.getEntity(entityId);
        if (e == null) return null;
        FlightController.Orientation o = FlightController.of(e.getUUID());
        if (Math.abs(o.pitch()) < 1.0e-4f && Math.abs(o.roll()) < 1.0e-4f) return null;
        float yaw = (float) Math.toRadians(e.getYRot());
        // Al marco del cuerpo (mira hacia +Z), inclinar, y de vuelta al del mundo.
        return new Quaternionf().rotationY(-yaw).rotateX(o.pitch()).rotateZ(-o.roll()).rotateY(yaw);
    }

    /** Gira {@code v} (relativo a los pies) con {@code tilt} alrededor del pivote. */
    public static void rotateAboutPivot(Quaternionf tilt, Vector3f v) {
        v.y -= PIVOT_Y;
        tilt.transform(v);
        v.y += PIVOT_Y;
    }

    /** Aplica la inclinación actual a la pose (con origen en los pies), si la hay. */
    public static void applyCurrent(PoseStack pose, int entityId) {
        Quaternionf q = currentRotation(entityId);
        if (q == null) return;
        pose.translate(0f, PIVOT_Y, 0f);
        pose.mulPose(q);
        pose.translate(0f, -PIVOT_Y, 0f);
    }
}
