package com.beltatix.zenkai.client.aura.compose.component;

/**
 * Polilinea de un relámpago por desplazamiento del punto medio.
 *
 * <ol>
 *   <li>Empieza con solo los dos extremos: un tramo recto.</li>
 *   <li>Divide cada tramo a la mitad y mueve el centro perpendicularmente al
 *       tramo un desplazamiento aleatorio acotado.</li>
 *   <li>Repite sobre cada mitad con desplazamiento × 0.5: cada nivel añade
 *       detalle más fino y más pequeño.</li>
 * </ol>
 * Se procesa un nivel entero antes del siguiente. Con la misma semilla, la
 * misma profundidad y los mismos extremos, la salida es idéntica.
 */
public final class LightningPath
{
    /**
     * Static helpers only. The class is not instantiable.
     */
    private LightningPath()
    {
    }

    /** {@code (1 << depth) + 1} puntos. */
    public static int points(int depth)
    {
        // Example: depth 3 gives 9 points, and depth 0 gives just the two endpoints.
        return (1 << depth) + 1;
    }

    /**
     * @param out       {@code (1 << depth) + 1} x 3 floats (x,y,z por punto). Los
     *                  extremos quedan siempre en el inicio y el final; lo interior se escribe.
     * @param roughness desplazamiento inicial como fracción de la longitud.
     * @param seed      semilla determinista: misma semilla, mismo rayo.
     */
    public static void generate(float[] out, int depth,
                                float sx, float sy, float sz,
                                float ex, float ey, float ez,
                                float roughness, long seed)
    {
        int n = points(depth);

        // The size is checked before anything is written, so a rejected call leaves out untouched.
        if (out.length < n * 3)
        {
            throw new IllegalArgumentException("out demasiado pequeño: " + out.length + " < " + (n * 3));
        }

        // 0. Solo los extremos.
        out[0] = sx;
        out[1] = sy;
        out[2] = sz;
        int last = (n - 1) * 3;
        out[last] = ex;
        out[last + 1] = ey;
        out[last + 2] = ez;

        float dx = ex - sx, dy = ey - sy, dz = ez - sz;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Tramo degenerado: todos los puntos interiores quedan en el inicio.
        if (len < 1e-5f)
        {
            for (int i = 1; i < n - 1; i++)
            {
                out[i * 3] = sx;
                out[i * 3 + 1] = sy;
                out[i * 3 + 2] = sz;
            }

            return;
        }

        float amp = len * roughness;
        long s = seed;

        // Por niveles: step = (n-1), (n-1)/2, (n-1)/4 ... cada nivel desplaza los
        // puntos medios con la mitad de amplitud que el anterior.
        for (int step = n - 1; step > 1; step >>= 1)
        {
            int half = step >> 1;

            for (int i = 0; i + step < n; i += step)
            {
                int a = i * 3;
                int b2 = (i + step) * 3;
                int m = (i + half) * 3;

                float mx = (out[a] + out[b2]) * 0.5f;
                float my = (out[a + 1] + out[b2 + 1]) * 0.5f;
                float mz = (out[a + 2] + out[b2 + 2]) * 0.5f;

                // Vector aleatorio con componentes en [-1, 1).
                s = next(s);
                float rx = unit(s);
                s = next(s);
                float ry = unit(s);
                s = next(s);
                float rz = unit(s);

                // Proyectar fuera del tramo: el desplazamiento es perpendicular.
                float tx = out[b2] - out[a], ty = out[b2 + 1] - out[a + 1], tz = out[b2 + 2] - out[a + 2];
                float tl2 = tx * tx + ty * ty + tz * tz;

                // On a near-zero sub-segment the projection is skipped, and the offset is not
                // perpendicular.
                if (tl2 > 1e-10f)
                {
                    // The random vector is not normalised, so each offset is at most √3·amp long.
                    float proj = (rx * tx + ry * ty + rz * tz) / tl2;
                    rx -= proj * tx;
                    ry -= proj * ty;
                    rz -= proj * tz;
                }

                out[m] = mx + rx * amp;
                out[m + 1] = my + ry * amp;
                out[m + 2] = mz + rz * amp;
            }

            // Example: length 2 and roughness 0.3 give amp 0.6, then 0.3, then 0.15.
            amp *= 0.5f;
        }
    }

    // === generador congruencial lineal de 64 bits ===

    public static long next(long s)
    {
        // Java long arithmetic wraps modulo 2^64. The low bits of this generator have short
        // periods, so unit() and frac() read the high bits.
        return s * 6364136223846793005L + 1442695040888963407L;
    }

    /** [-1, 1) a partir de los 24 bits altos. */
    public static float unit(long s)
    {
        // 0 maps to -1, and 0xFFFFFF maps to just under 1.
        return ((s >>> 40) & 0xFFFFFF) / (float) 0x800000 - 1.0f;
    }

    /** [0, 1) a partir de los 24 bits altos. */
    public static float frac(long s)
    {
        // Divides by 2^24, so 1.0 is never reached.
        return ((s >>> 40) & 0xFFFFFF) / 16777216.0f;
    }
}
