package com.beltatix.zenkai.feature.race.hair.strand;

/** Utilidades de color del pelo en OKLab: elevar bases muy oscuras, sombrear y mezclar.
 *  Los resultados quedan dentro del gamut sRGB (se reduce la crominancia si hace falta). */
public final class HairRampColors {
    private HairRampColors() {}

    /** Número de paradas de la gradación. */
    public static final int STOPS = 7;

    /** Luminosidad OKLab mínima de un color base. */
    public static final float MIN_BASE_LIGHTNESS = 0.15f;

    /** Eleva solo colores casi negros (L menor a 0.15) conservando su tinte (a, b). */
    public static int lift(int rgb) {
        float[] c = toOklab(rgb);
        // The mask drops any alpha byte, matching every other return path.
        if (c[0] >= MIN_BASE_LIGHTNESS) return rgb & 0xFFFFFF;
        // Keeps a and b, so the hue is preserved. Chroma can still shrink if L=0.15 with that tint
        // is out of gamut.
        return fromOklabInGamut(MIN_BASE_LIGHTNESS, c[1], c[2]);
    }

    // Tonos hacia los que gira el hue al oscurecer (frío) o al aclarar (cálido).
    private static final float COOL = (float) Math.toRadians(290); // azul acero
    private static final float WARM = (float) Math.toRadians(90);  // dorado cálido

    /** Sombrea en ±3 niveles cuantizados: negativo oscurece y gira hacia tono frío,
     *  positivo aclara y gira hacia tono cálido; 0 devuelve la base. */
    public static int shade(int rgb, float shade) {
        float s = Math.max(-1f, Math.min(1f, shade));
        // Inputs are clamped to ±1 first. Example: 0.4 → round(1.2)=1 → 1/3; 0.1 → 0, which
        // returns the base unchanged.
        float eased = Math.round(s * 3f) / 3f; // cuantiza a tercios
        if (eased == 0f) return rgb & 0xFFFFFF;
        float[] c = toOklab(rgb);
        float totalEase = 0.26f, gain = 0.32f, hueEase = 20f;
        float L = c[0], chroma = (float) Math.hypot(c[1], c[2]);
        float hue = (float) Math.atan2(c[2], c[1]);
        float strength = Math.abs(eased);
        float resultL, resultC, resultH;
        if (eased < 0f) { // oscuro: la L baja en proporción a la original
            // The drop scales with lightness. At full strength, L=0.5 loses
            // 0.26*(0.35+0.325)≈0.176.
            resultL = L - totalEase * strength * (0.35f + 0.65f * L);
            resultC = chroma * (1f + 0.3f * strength);
            // Darkening turns the hue up to 20° toward COOL. Lightening, below, turns at most 12°
            // toward WARM.
            resultH = hue + toward(hue, COOL, (float) Math.toRadians(hueEase) * strength);
        } else {
            // Moves a fraction of the remaining distance to 1. At full strength, L=0.5 becomes
            // 0.66, and it never passes 1 when L ≤ 1.
            resultL = L + gain * strength * (1f - L);
            resultC = chroma * (1f - 0.3f * strength * L);
            resultH = hue + toward(hue, WARM, (float) Math.toRadians(12) * strength);
        }
        // Los colores casi neutros reciben un tinte frío suave en lugar de su propio tono.
        float chromatic = smoothstep(0.012f, 0.05f, chroma);
        float neutralC = 0.03f * strength;
        float a = (float) (resultC * Math.cos(resultH) * chromatic + neutralC * Math.cos(COOL) * (1f - chromatic));
        float b = (float) (resultC * Math.sin(resultH) * chromatic + neutralC * Math.sin(COOL) * (1f - chromatic));
        return fromOklabInGamut(Math.max(0f, Math.min(1f, resultL)), a, b);
    }

    /** Acerca el ángulo {@code from} hacia {@code to} por el camino corto, a lo sumo
     *  {@code maxStep} rad. */
    private static float toward(float from, float to, float maxStep) {
        // Java % keeps the dividend's sign, so d starts in (-2π, 2π) and is then folded into [-π,
        // π].
        double d = (to - from) % (2 * Math.PI);
        if (d > Math.PI) d -= 2 * Math.PI;
        if (d < -Math.PI) d += 2 * Math.PI;
        return (float) Math.max(-maxStep, Math.min(maxStep, d));
    }

    private static float smoothstep(float lo, float hi, float x) {
        // Requires hi > lo, or the division is not a valid ramp.
        float t = Math.max(0f, Math.min(1f, (x - lo) / (hi - lo)));
        return t * t * (3f - 2f * t);
    }

    /** Mezcla perceptual. Se interpola en OKLab y se reacota al gamut: mezclar dos
     *  colores dentro del gamut no garantiza quedarse dentro. */
    public static int mix(int a, int b, float t) {
        // The endpoints return the inputs exactly, skipping the OKLab round trip.
        if (t <= 0f) return a & 0xFFFFFF;
        if (t >= 1f) return b & 0xFFFFFF;
        float[] x = toOklab(a), y = toOklab(b);
        return fromOklabInGamut(
                x[0] + (y[0] - x[0]) * t,
                x[1] + (y[1] - x[1]) * t,
                x[2] + (y[2] - x[2]) * t);
    }

    private static float toLinear(int c8) {
        float c = (c8 / 255f);
        return c <= 0.04045f ? c / 12.92f : (float) Math.pow((c + 0.055f) / 1.055f, 2.4f);
    }

    private static int toSrgb8(float c) {
        float v = c <= 0.0031308f ? c * 12.92f : 1.055f * (float) Math.pow(c, 1 / 2.4f) - 0.055f;
        // Clamping to 0..255 saturates whatever is still outside the gamut after chroma reduction.
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }

    /** sRGB packed → OKLab {L, a, b}. */
    static float[] toOklab(int rgb) {
        float r = toLinear(rgb >> 16 & 0xFF);
        float g = toLinear(rgb >> 8 & 0xFF);
        float b = toLinear(rgb & 0xFF);
        float l = (float) Math.cbrt(0.4122214708f * r + 0.5363325363f * g + 0.0514459929f * b);
        float m = (float) Math.cbrt(0.2119034982f * r + 0.6806995451f * g + 0.1073969566f * b);
        float s = (float) Math.cbrt(0.0883024619f * r + 0.2817188376f * g + 0.6299787005f * b);
        return new float[]{
            0.2104542553f * l + 0.7936177850f * m - 0.0040720468f * s,
            1.9779984951f * l - 2.4285922050f * m + 0.4505937099f * s,
            0.0259040371f * l + 0.7827717662f * m - 0.8086757660f * s
        };
    }

    /** OKLab → sRGB LINEAL (sin saturar). */
    private static float[] toLinearRgb(float L, float a, float b) {
        float l = L + 0.3963377774f * a + 0.2158037573f * b;
        float m = L - 0.1055613458f * a - 0.0638541728f * b;
        float s = L - 0.0894841775f * a - 1.2914855480f * b;
        l = l * l * l;
        m = m * m * m;
        s = s * s * s;
        return new float[]{
            +4.0767416621f * l - 3.3077115913f * m + 0.2309699292f * s,
            -1.2684380046f * l + 2.6097574011f * m - 0.3413193965f * s,
            -0.0041960863f * l - 0.7034186147f * m + 1.7076147010f * s
        };
    }

    /** OKLab → sRGB: si cae fuera del gamut, reduce la crominancia hasta 16 veces
     *  (la luminosidad nunca se toca); lo que quede fuera se satura al convertir. */
    private static int fromOklabInGamut(float L, float a, float b) {
        float k = 1f;
        float[] rgb = toLinearRgb(L, a, b);
        // Each pass scales chroma by 0.85. After 16 passes k≈0.074, so strongly out-of-gamut
        // colors may still clip.
        for (int i = 0; i < 16 && !inGamut(rgb); i++) {
            k *= 0.85f;
            rgb = toLinearRgb(L, a * k, b * k);
        }
        return toSrgb8(rgb[0]) << 16 | toSrgb8(rgb[1]) << 8 | toSrgb8(rgb[2]);
    }

    private static boolean inGamut(float[] rgb) {
        // The 1e-4 tolerance absorbs float error at the gamut edges.
        for (float c : rgb) if (c < -1e-4f || c > 1 + 1e-4f) return false;
        return true;
    }
}
