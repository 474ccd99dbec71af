/*
 * Draws ki effects in two passes over the same geometry: a soft outer shell in the base color,
 * then a smaller, brighter core in the hot color from KiVfxColors. Spheres go through render and
 * mesh, and columns along a tube path go through renderColumn, tube and ring. Each pass fills its
 * own render type and ends that batch right away, so the shell is flushed before the core is drawn
 * over it. Nothing is drawn when the render types are unavailable or the effective alpha is 0.01
 * or less.
 */
package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Dibujo compuesto del ki: una cáscara suave del color base y un núcleo brillante del color "hot"
 * ({@link KiVfxColors}). En la pasada de bloom todo va a media opacidad.
 */
public final class KiVfxCompositeRenderer {
    private KiVfxCompositeRenderer() {}

    /** Esfera de ki de {@code diameter} bloques en el origen de {@code ps}. */
    public static void render(MultiBufferSource.BufferSource buf, KiVfxProfile prof, KiVfxGeometry.Mesh shell,
                              KiVfxGeometry.Mesh core, PoseStack ps, float diameter,
                              float r, float g, float b, float alpha, float proximity) {
        if (!KiVfxRenderTypes.available()) return;
        // The effective alpha multiplies the caller's alpha, the proximity and the bloom halving.
        // For example, alpha 0.8 and proximity 0.5 in the bloom pass give 0.8 × 0.5 × 0.5 = 0.2.
        float a = alpha * proximity * (KiVfxFrameQueue.bloomPass() ? 0.5f : 1f);
        if (a <= 0.01f) return;
        float radius = prof.worldRadius(diameter);
        Matrix4f m = ps.last().pose();
        RenderType soft = KiVfxRenderTypes.soft(KiVfxRenderTypes.BALL_TEXTURE);
        // The shell uses 55% of the effective alpha at the full radius. The core uses the full
        // alpha at a radius scaled by the profile's coreScale.
        mesh(buf.getBuffer(soft), m, shell, radius, r, g, b, a * 0.55f);
        buf.endBatch(soft);
        float[] hot = KiVfxColors.hot(r, g, b);
        // The core color is pushed toward white by w, with each channel becoming hot + (1 − hot) ×
        // w, so w = 0 keeps the hot color and w = 1 gives pure white. For example, coreWhiteScale
        // 0.4 gives w = 0.8, which turns a hot channel of 0.5 into 0.9.
        float w = 1f - KiVfxColors.coreWhiteScale() * 0.5f;
        RenderType glow = KiVfxRenderTypes.glow(KiVfxRenderTypes.BALL_TEXTURE);
        mesh(buf.getBuffer(glow), m, core, radius * prof.coreScale(),
                hot[0] + (1f - hot[0]) * w, hot[1] + (1f - hot[1]) * w, hot[2] + (1f - hot[2]) * w, a);
        buf.endBatch(glow);
    }

    private static void mesh(VertexConsumer vc, Matrix4f m, KiVfxGeometry.Mesh mesh, float radius,
                             float r, float g, float b, float a) {
        // quads() is read as a flat run of x, y, z triples, one per vertex. Each triple is scaled
        // by radius for the position and used unscaled for the UV.
        float[] q = mesh.quads();
        for (int i = 0; i < q.length; i += 3) {
            // UV esférico simple a partir de la dirección del vértice.
            float u = 0.5f + (float) (Math.atan2(q[i + 2], q[i]) / (2 * Math.PI));
            float v = 0.5f - q[i + 1] * 0.5f;
            vc.addVertex(m, q[i] * radius, q[i + 1] * radius, q[i + 2] * radius).setUv(u, v).setColor(r, g, b, a);
        }
    }

    /**
     * Columna a lo largo de {@code path}: radio {@code tipRadius} en los extremos y
     * {@code tipRadius * midScale} en el centro; {@code closed} tapa los extremos.
     */
    public static void renderColumn(MultiBufferSource.BufferSource buf, KiVfxProfile prof, PoseStack ps,
                                    KiVfxGeometry.TubePath path, float tipRadius, float midScale,
                                    float r, float g, float b, float alpha, boolean closed, float proximity) {
        if (!KiVfxRenderTypes.available()) return;
        float a = alpha * proximity * (KiVfxFrameQueue.bloomPass() ? 0.5f : 1f);
        Vec3[] p = path.points();
        // A path needs at least two points to make even one segment.
        if (a <= 0.01f || p.length < 2) return;
        Matrix4f m = ps.last().pose();
        // The tube has at least three sides, so its cross-section never collapses into a flat
        // strip.
        int sides = Math.max(3, prof.sides());
        RenderType soft = KiVfxRenderTypes.soft(KiVfxRenderTypes.TRAIL_TEXTURE);
        // The outer tube uses 60% alpha and the profile's jag. The inner core uses the scaled tip
        // radius, no jag, and the hot color without the white blend that spheres apply.
        tube(buf.getBuffer(soft), m, path, sides, tipRadius, midScale, prof.jagged(), r, g, b, a * 0.6f, closed);
        buf.endBatch(soft);
        float[] hot = KiVfxColors.hot(r, g, b);
        RenderType glow = KiVfxRenderTypes.glow(KiVfxRenderTypes.TRAIL_TEXTURE);
        tube(buf.getBuffer(glow), m, path, sides, tipRadius * prof.coreScale(), midScale, 0f, hot[0], hot[1], hot[2], a, closed);
        buf.endBatch(glow);
    }

    private static void tube(VertexConsumer vc, Matrix4f m, KiVfxGeometry.TubePath path, int sides, float tip,
                             float mid, float jag, float r, float g, float b, float a, boolean closed) {
        Vec3[] p = path.points();
        // Each segment between points i and i+1 emits one quad per side, with v 0 at i and 1 at
        // i+1. On the last side, s + 1 equals sides, and its angle 2π matches angle 0, which
        // closes the ring.
        for (int i = 0; i + 1 < p.length; i++) {
            for (int s = 0; s < sides; s++) {
                ring(vc, m, path, i, s, sides, tip, mid, jag, 0f, r, g, b, a);
                ring(vc, m, path, i, s + 1, sides, tip, mid, jag, 0f, r, g, b, a);
                ring(vc, m, path, i + 1, s + 1, sides, tip, mid, jag, 1f, r, g, b, a);
                ring(vc, m, path, i + 1, s, sides, tip, mid, jag, 1f, r, g, b, a);
            }
        }
        if (!closed) return;
        // Each cap emits, for every side, a quad made of the end point twice plus two neighboring
        // ring vertices, which collapses into a fan triangle.
        for (int end : new int[]{0, p.length - 1}) {
            for (int s = 0; s < sides; s++) {
                Vec3 c = p[end];
                vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setUv(0.5f, 0.5f).setColor(r, g, b, a);
                ring(vc, m, path, end, s, sides, tip, mid, jag, 0f, r, g, b, a);
                ring(vc, m, path, end, s + 1, sides, tip, mid, jag, 0f, r, g, b, a);
                vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setUv(0.5f, 0.5f).setColor(r, g, b, a);
            }
        }
    }

    private static void ring(VertexConsumer vc, Matrix4f m, KiVfxGeometry.TubePath path, int i, int s, int sides,
                             float tip, float mid, float jag, float v, float r, float g, float b, float a) {
        // At t = 0.5, tip 0.2, mid 1.5 and jag 0.25 give a radius of 0.3 on odd sides and 0.375 on
        // even sides. At t = 0 or 1, the same values give 0.2 and 0.25.
        float t = path.along()[i];
        // Radio: tip en los extremos, tip * mid en el centro; los lados pares salen con el dentado.
        float rad = tip * (1f + (mid - 1f) * (float) Math.sin(Math.PI * t)) * (1f + ((s & 1) == 0 ? jag : 0f));
        double ang = 2 * Math.PI * s / sides;
        // The offset lies in the plane spanned by the point's normal and binormal, and u runs from
        // 0 to 1 around the ring as s / sides.
        Vec3 off = path.normals()[i].scale(Math.cos(ang) * rad).add(path.binormals()[i].scale(Math.sin(ang) * rad));
        Vec3 q = path.points()[i].add(off);
        vc.addVertex(m, (float) q.x, (float) q.y, (float) q.z).setUv(s / (float) sides, v).setColor(r, g, b, a);
    }
}
