package com.beltatix.zenkai.client.aura.flame;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;

import net.minecraft.util.Mth;

/**
 * Flame colour pipeline:
 * 1. {@link #saturated} — push the player's tint away from grey by a tunable
 *    factor relative to its luminance.
 * 2. {@link #heatedCenter} — derive the hot core colour from the tint, mix it
 *    toward the derived hot colour, then blend toward white by {@code coreWhite}.
 */
public final class AuraFlameColors {

    private AuraFlameColors() {}

    /** RGB 0xRRGGBB → {r,g,b} with a saturation boost from {@link AuraFlameTuning.Param#SATURATION}. */
    public static float[] saturated(int rgb) {
        // Bits above 24 are ignored, so an alpha byte in the input has no effect.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // Saturation boost relative to luminance: pushes hue away from grey
        // by a multiplicative factor, keeps brightness roughly constant.
        float sat = Math.max(0f, AuraFlameTuning.get(AuraFlameTuning.Param.SATURATION));
        // These are the Rec. 709 luma weights. A sat of 1 returns the tint unchanged and 0 gives
        // grey at the same luminance. For example, at 1.4 a channel of 0.8 with lum 0.5 becomes
        // 0.5 + 0.3 * 1.4 = 0.92.
        float lum = 0.2126f * r + 0.7152f * g + 0.0722f * b;
        return new float[] {
                Mth.clamp(lum + (r - lum) * sat, 0f, 1f),
                Mth.clamp(lum + (g - lum) * sat, 0f, 1f),
                Mth.clamp(lum + (b - lum) * sat, 0f, 1f),
        };
    }

    /**
     * Build the bright core colour from the player's tint: mix toward a
     * hot-derived colour by {@link AuraFlameTuning.Param#HOT_MIX}, then
     * blend toward pure white by {@code coreWhite} (0..1).
     */
    public static float[] heatedCenter(float[] tint, float coreWhite) {
        float r = tint[0], g = tint[1], b = tint[2];
        float[] hot = KiVfxColors.derivedHot(r, g, b);
        // Clamped so the lerp never overshoots past the hot colour or back beyond the tint.
        float hotMix = Mth.clamp(AuraFlameTuning.get(AuraFlameTuning.Param.HOT_MIX), 0f, 1f);
        float rr = Mth.lerp(hotMix, r, hot[0]);
        float gg = Mth.lerp(hotMix, g, hot[1]);
        float bb = Mth.lerp(hotMix, b, hot[2]);
        return new float[] {
                Mth.lerp(coreWhite, rr, 1f),
                Mth.lerp(coreWhite, gg, 1f),
                Mth.lerp(coreWhite, bb, 1f),
        };
    }
}
