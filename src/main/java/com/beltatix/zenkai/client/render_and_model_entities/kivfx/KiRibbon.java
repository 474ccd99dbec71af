package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Cinta entre dos bordes muestreados (p. ej. punta y base de una hoja). */
public final class KiRibbon {
    private KiRibbon() {}

    /**
     * Un quad por tramo entre las muestras i e i+1 de ambos bordes; {@code alpha[i]} por muestra,
     * posiciones menos {@code origin}. U recorre la cinta, V va del borde {@code a} al {@code b}.
     */
    public static void surface(VertexConsumer vc, PoseStack.Pose mat, List<Vec3> a, List<Vec3> b, float[] alpha,
                               Vec3 origin, float r, float g, float bl) {
        int n = Math.min(Math.min(a.size(), b.size()), alpha.length);
        if (n < 2) return;
        for (int i = 0; i + 1 < n; i++) {
            float u0 = i / (float) (n - 1), u1 = (i + 1) / (float) (n - 1);
            vert(vc, mat, a.get(i), origin, u0, 0f, r, g, bl, alpha[i]);
            vert(vc, mat, b.get(i), origin, u0, 1f, r, g, bl, alpha[i]);
            vert(vc, mat, b.get(i + 1), origin, u1, 1f, r, g, bl, alpha[i + 1]);
            vert(vc, mat, a.get(i + 1), origin, u1, 0f, r, g, bl, alpha[i + 1]);
        }
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose mat, Vec3 p, Vec3 o, float u, float v,
                             float r, float g, float b, float a) {
        vc.addVertex(mat.pose(), (float) (p.x - o.x), (float) (p.y - o.y), (float) (p.z - o.z))
                .setUv(u, v).setColor(r, g, b, Math.max(0f, Math.min(1f, a)));
    }
}
