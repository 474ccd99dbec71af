package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Mallas del ki: esferas unitarias por perfil (cacheadas) y caminos de tubo con marcos de transporte. */
public final class KiVfxGeometry {
    private KiVfxGeometry() {}

    /** Quads de una malla unitaria: 4 vértices (x, y, z) por quad, con la normal igual a la posición. */
    public record Mesh(float[] quads) {}

    /**
     * Un camino para una columna: puntos, fracción de longitud en cada uno y un marco (normal,
     * binormal) transportado sin giro más el giro pedido.
     */
    public record TubePath(Vec3[] points, float[] along, Vec3[] normals, Vec3[] binormals) {}

    private static final Map<String, Mesh> CACHE = new HashMap<>();

    /** La cáscara del perfil. */
    public static Mesh shell(KiVfxProfile prof) {
        return CACHE.computeIfAbsent("s" + prof, k -> sphere(prof.sides(), prof.sides() / 2, flat(prof), prof.jagged()));
    }

    /** El núcleo del perfil; {@code fine} dobla la teselación. */
    public static Mesh core(KiVfxProfile prof, boolean fine) {
        int n = fine ? prof.sides() * 2 : prof.sides();
        return CACHE.computeIfAbsent("c" + fine + prof, k -> sphere(n, n / 2, flat(prof), 0f));
    }

    private static float flat(KiVfxProfile prof) { return prof.shape() == KiVfxShape.DISK ? 0.25f : 1f; }

    private static Mesh sphere(int sides, int rings, float yScale, float jag) {
        float[] q = new float[sides * rings * 12];
        int o = 0;
        for (int j = 0; j < rings; j++) {
            for (int i = 0; i < sides; i++) {
                int[][] c = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int[] v : c) {
                    double th = Math.PI * v[1] / rings, ph = 2 * Math.PI * v[0] / sides;
                    // Borde dentado: los vértices pares del ecuador salen hacia fuera.
                    float r = 1f + ((v[0] & 1) == 0 ? jag * (float) Math.sin(th) : 0f);
                    q[o++] = (float) (Math.sin(th) * Math.cos(ph)) * r;
                    q[o++] = (float) Math.cos(th) * yScale;
                    q[o++] = (float) (Math.sin(th) * Math.sin(ph)) * r;
                }
            }
        }
        return new Mesh(q);
    }

    /** Camino de tubo por los puntos dados, con {@code twist} radianes de giro de principio a fin. */
    public static TubePath tubePath(List<Vec3> pts, float twist) {
        int n = pts.size();
        Vec3[] p = pts.toArray(new Vec3[0]);
        float[] along = new float[n];
        double total = 0;
        for (int i = 1; i < n; i++) total += p[i].distanceTo(p[i - 1]);
        double acc = 0;
        Vec3[] nrm = new Vec3[n], bin = new Vec3[n];
        Vec3 prevN = null;
        for (int i = 0; i < n; i++) {
            if (i > 0) acc += p[i].distanceTo(p[i - 1]);
            along[i] = total > 0 ? (float) (acc / total) : 0f;
            Vec3 t = p[Math.min(i + 1, n - 1)].subtract(p[Math.max(i - 1, 0)]);
            t = t.lengthSqr() < 1e-12 ? new Vec3(0, 1, 0) : t.normalize();
            Vec3 nn;
            if (prevN == null) {
                Vec3 ref = Math.abs(t.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                nn = ref.subtract(t.scale(ref.dot(t))).normalize();
            } else {
                // Transporte paralelo: la normal anterior sin su componente sobre la nueva tangente.
                nn = prevN.subtract(t.scale(prevN.dot(t)));
                nn = nn.lengthSqr() < 1e-12 ? prevN : nn.normalize();
            }
            prevN = nn;
            Vec3 b = t.cross(nn);
            double a = twist * along[i];
            nrm[i] = nn.scale(Math.cos(a)).add(b.scale(Math.sin(a)));
            bin[i] = t.cross(nrm[i]);
        }
        return new TubePath(p, along, nrm, bin);
    }
}
