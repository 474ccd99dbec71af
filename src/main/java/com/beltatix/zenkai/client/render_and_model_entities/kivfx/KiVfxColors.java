package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

/**
 * The single colour model for the ki VFX layer.
 *
 * <p><b>Theme colour = the form's secondary colour.</b> While a theme is set,
 * the bright core band is taken from that one colour. While no theme is set,
 * the core band is derived from the base accent instead.</p>
 *
 * <p><b>Single source of truth for the "hot" (core / radial-midpoint) band:</b>
 * <ul>
 *   <li>{@link #hot(float,float,float)}: the theme colour when themed, else the
 *       normalised derived-hot lift.</li>
 *   <li>{@link #derivedHot(float,float,float)}: the unthemed fallback alone.</li>
 *   <li>{@link #coreWhiteScale()}: how much authored theme colour survives in
 *       the core, or {@code 1} when unthemed.</li>
 * </ul></p>
 */
public final class KiVfxColors {

    private KiVfxColors() {
    }

    /** 0xRRGGBB for the form theme, or {@code -1} for the unthemed baseline. */
    private static int secondary = -1;

    /** Crimson accent colour. */
    public static final int CRIMSON = 0xFF1F45;

    /** Sets the active theme colour; a negative value clears the theme. */
    public static void begin(int rgb) {
        // Masking keeps any stored theme non-negative, so only -1 means unthemed. An ARGB value
        // whose alpha byte is 0x80 or above is negative as an int and clears the theme.
        secondary = (rgb >= 0) ? rgb & 0xFFFFFF : -1;
    }

    /** The form's secondary colour, or {@code -1} if no theme is active. */
    public static int secondary() {
        return secondary;
    }

    /** {@code true} iff the given colour is set and has a luma below 0.25. */
    public static boolean isDarkInterior(int secondaryRgb) {
        return secondaryRgb >= 0 && luma(secondaryRgb) < 0.25F;
    }

    /** Gamma applied to the derived-hot lift. */
    private static final float HOT_POW = 0.45F;

    /**
     * The "hot" band (core + radial midpoint): the resolved theme secondary when
     * themed, else the normalised derived-hot fallback. Shader/RGB consumers.
     */
    public static float[] hot(float r, float g, float b) {
        if (secondary < 0) return derivedHot(r, g, b);
        // Each call returns a new array, so callers may modify it freely.
        return new float[]{((secondary >> 16) & 0xFF) / 255F,
                ((secondary >> 8) & 0xFF) / 255F,
                (secondary & 0xFF) / 255F};
    }

    private static float luma(int rgb) {
        // These are Rec. 709 weights, so white gives 1.0 and black gives 0.
        return (0.2126F * ((rgb >> 16) & 0xFF)
                + 0.7152F * ((rgb >> 8) & 0xFF)
                + 0.0722F * (rgb & 0xFF)) / 255F;
    }

    /**
     * 0..1 preservation weight for the authored theme colour in the core: a
     * smoothstep over the theme's luma, so dark themes get a low weight. One
     * when no theme is active.
     */
    public static float coreWhiteScale() {
        if (secondary < 0) return 1f;
        // The weight ramps over luma 0.05 to 0.35. Luma 0.2 gives t = 0.5 and a weight of 0.5,
        // while anything at or below 0.05 gives 0.
        float t = (luma(secondary) - 0.05F) / 0.30F;
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /**
     * The normalised core tint derived from a base accent (0..1 RGB): each
     * channel normalised to the dominant one and gamma-lifted, so relative hue
     * is preserved. The dominant channel always maps to 1.0, so a dark colour
     * is brightened; use {@link #hot} for the theme-aware lift.
     */
    public static float[] derivedHot(float r, float g, float b) {
        // Flooring the maximum at 0.001 avoids dividing by zero for black, which then maps to (0,
        // 0, 0). For example, (0.5, 0.25, 0) gives maxc 0.5, which yields (1, 0.5^0.45 ≈ 0.73, 0).
        float maxc = Math.max(Math.max(r, g), Math.max(b, 0.001F));
        return new float[]{
                (float) Math.pow(Math.min(1F, r / maxc), HOT_POW),
                (float) Math.pow(Math.min(1F, g / maxc), HOT_POW),
                (float) Math.pow(Math.min(1F, b / maxc), HOT_POW)
        };
    }
}
