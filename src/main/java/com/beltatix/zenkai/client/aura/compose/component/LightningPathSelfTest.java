package com.beltatix.zenkai.client.aura.compose.component;

/**
 * Prueba autónoma de {@link LightningPath}, ejecutable con {@code main()}:
 *
 * <ul>
 *   <li>Extremos fijos.</li>
 *   <li>Determinista: misma semilla, mismo resultado.</li>
 *   <li>Desplazamiento lateral acotado y sin NaN.</li>
 *   <li>Otra semilla cambia el rayo.</li>
 *   <li>Tramo de longitud cero y array demasiado pequeño.</li>
 * </ul>
 */
public final class LightningPathSelfTest
{
    private LightningPathSelfTest()
    {
    }

    /**
     * The counter is static, so it accumulates if main() runs more than once in one JVM.
     */
    private static int failures = 0;

    private static void check(String name, boolean ok)
    {
        if (!ok)
        {
            failures++;
            System.out.println("  FALLO  " + name);
        }
    }

    public static void main(String[] args)
    {
        // Depths 1..5 give 3..33 points, on a vertical bolt from the origin to (0, 2, 0) with
        // roughness 0.3.
        for (int depth = 1; depth <= 5; depth++)
        {
            int n = LightningPath.points(depth);
            float[] a = new float[n * 3];
            float[] b = new float[n * 3];
            LightningPath.generate(a, depth, 0, 0, 0, 0, 2, 0, 0.3f, 1234L);
            LightningPath.generate(b, depth, 0, 0, 0, 0, 2, 0, 0.3f, 1234L);

            // Extremos fijos.
            check("extremo inicial depth " + depth, a[0] == 0 && a[1] == 0 && a[2] == 0);
            check("extremo final depth " + depth, a[(n - 1) * 3 + 1] == 2);

            // Determinismo bit a bit: misma semilla, mismo rayo.
            boolean same = true;

            for (int i = 0; i < a.length; i++)
            {
                // Exact float equality is intended, because determinism must hold bit for bit.
                same &= a[i] == b[i];
            }

            check("determinista depth " + depth, same);

            // Desplazamiento lateral acotado y sin NaN.
            boolean bounded = true;

            for (int i = 0; i < n; i++)
            {
                float x = a[i * 3], z = a[i * 3 + 2];
                // The check is the horizontal distance from the Y axis, since the bolt runs
                // straight up.
                bounded &= Math.sqrt(x * x + z * z) < 1.75;
                bounded &= !Float.isNaN(a[i * 3 + 1]);
            }

            check("acotado depth " + depth, bounded);

            // Y cambia con la semilla.
            float[] c = new float[n * 3];
            LightningPath.generate(c, depth, 0, 0, 0, 0, 2, 0, 0.3f, 99L);
            boolean differs = false;

            // Only interior floats are compared, because the endpoints are identical for every
            // seed.
            for (int i = 3; i < c.length - 3; i++)
            {
                if (c[i] != a[i])
                {
                    differs = true;
                    break;
                }
            }

            check("semilla distinta cambia el rayo depth " + depth, differs || depth == 0);
        }

        // Tramo degenerado: todo se queda en su sitio.
        float[] d = new float[LightningPath.points(3) * 3];
        // Start and end are the same point, which triggers the degenerate path.
        LightningPath.generate(d, 3, 1, 1, 1, 1, 1, 1, 0.3f, 7L);
        boolean still = true;

        for (int i = 0; i < d.length; i += 3)
        {
            still &= d[i] == 1 && d[i + 1] == 1 && d[i + 2] == 1;
        }

        check("tramo de longitud cero", still);

        // Array pequeño: debe lanzar excepción.
        boolean threw = false;

        try
        {
            // Depth 3 needs 27 floats, and only 3 are passed.
            LightningPath.generate(new float[3], 3, 0, 0, 0, 1, 1, 1, 0.3f, 1L);
        }
        catch (IllegalArgumentException expected)
        {
            threw = true;
        }

        check("array pequeño lanza excepción", threw);

        System.out.println(failures == 0 ? "LightningPathSelfTest: OK" : "LightningPathSelfTest: " + failures + " fallos");

        // A non-zero exit status lets a build step detect failures.
        if (failures > 0)
        {
            System.exit(1);
        }
    }
}
