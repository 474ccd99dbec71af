package com.beltatix.zenkai.client.aura.compose.component;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Primitivas de cintas: quads orientados a lo largo de un segmento, con el lado perpendicular
 * al segmento y a la dirección hacia la cámara.
 * <p>
 * Las posiciones se esperan <b>relativas a la cámara</b> (la cámara está en el origen).
 */
public final class Ribbons {

    private Ribbons() {
    }

    /**
     * Cinta entre dos puntos con anchos y alfas propios en cada extremo.
     * Orienta la cinta perpendicular al segmento y a la dirección hacia su punto medio; si esas
     * direcciones son paralelas no dibuja nada.
     */
    public static void segment(VertexConsumer vc, Matrix4f m,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float w0, float w1, float r, float g, float b, float a0, float a1) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // perpendicular = seg × vec(medio): el patrón de MoteComponent.quadAlong.
        float mx = -(x0 + x1) * 0.5f, my = -(y0 + y1) * 0.5f, mz = -(z0 + z1) * 0.5f;
        float sx = dy * mz - dz * my, sy = dz * mx - dx * mz, sz = dx * my - dy * mx;
        float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A zero-length segment, or one aimed at the camera, has no side direction and is skipped.
        if (sl < 1e-6f) {
            return;
        }
        sx /= sl;
        sy /= sl;
        sz /= sl;
        // w0 and w1 are full widths, so each side is offset by half.
        float h0 = w0 * 0.5f, h1 = w1 * 0.5f;
        vc.addVertex(m, x0 - sx * h0, y0 - sy * h0, z0 - sz * h0).setColor(r, g, b, a0);
        vc.addVertex(m, x0 + sx * h0, y0 + sy * h0, z0 + sz * h0).setColor(r, g, b, a0);
        vc.addVertex(m, x1 + sx * h1, y1 + sy * h1, z1 + sz * h1).setColor(r, g, b, a1);
        vc.addVertex(m, x1 - sx * h1, y1 - sy * h1, z1 - sz * h1).setColor(r, g, b, a1);
    }

    /**
     * Poli-cinta: {@code n} puntos consecutivos (x,y,z por punto en {@code pts}) desplazados por
     * {@code ox,oy,oz}, dibujados como {@code n-1} segmentos. El ancho se reduce linealmente hasta
     * la mitad en el último punto; el alfa es constante.
     */
    public static void strip(VertexConsumer vc, Matrix4f m, float[] pts, int n,
            float ox, float oy, float oz, float w, float r, float g, float b, float alpha) {
        // n below 2 draws nothing. pts must hold at least 3 * n floats.
        for (int i = 0; i < n - 1; i++) {
            int i0 = i * 3, i1 = i * 3 + 3;
            // Example, n = 3: the widths at the points are w, 0.75w and 0.5w.
            float w0 = w * (1f - 0.5f * i / (n - 1f));
            float w1 = w * (1f - 0.5f * (i + 1) / (n - 1f));
            segment(vc, m,
                    pts[i0] + ox, pts[i0 + 1] + oy, pts[i0 + 2] + oz,
                    pts[i1] + ox, pts[i1 + 1] + oy, pts[i1 + 2] + oz,
                    w0, w1, r, g, b, alpha, alpha);
        }
    }

}
