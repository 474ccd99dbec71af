package com.beltatix.zenkai.client.aura.flame;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraProfile;

import net.minecraft.util.Mth;

/**
 * Per-player flame parameters. Without a profile ({@link #from} with
 * {@code null}) every value stays at its tuned default; a profile modulates
 * them around those defaults.
 */
public record AuraFlameParams(
        float radius, float halfHeight, float centerY,
        float amp, float topBoost,
        float peaks, float sharp, float freqY,
        float speed, float detail, float streak, float upDir,
        float alphaCenter, float alphaEdge, float fresnelPower, float fresnelDivis,
        float emitBody, float emitEdge, float bloom, float bloomBody,
        float opacity, float coreWhite,
        float taper, float tip,
        float poleCalm, float lowerHalf, float baseFadeLo, float baseFadeHi,
        float sideUpDir, float crownKnee, float crownSoft,
        float peakWeight, float bottomRim,
        // cel constants, carried by value so the inner layer gets them too.
        float cel, float celRim, float celLight, float celBody) {

    /** Runtime tuning override, falling back to the baked default. */
    private static float t(AuraFlameTuning.Param p) {
        return AuraFlameTuning.get(p);
    }

    /**
     * The inner layer: the same flame shrunk by {@code INNER_SCALE}, with
     * calmer amplitude, softer peaks and tip, and its own alpha and emission.
     */
    public AuraFlameParams innerLayer() {
        // k also scales lowerHalf but not centerY.
        float k = t(AuraFlameTuning.Param.INNER_SCALE); // smaller than the outer shell
        return new AuraFlameParams(
                radius * k, halfHeight * k, centerY,
                amp * t(AuraFlameTuning.Param.INNER_AMP), topBoost * 0.5f,
                peaks, sharp * 0.4f, freqY,
                speed, detail, streak, upDir,
                // Centre alpha scaled by INNER_ALPHA, capped at 0.5.
                Mth.clamp(alphaCenter * t(AuraFlameTuning.Param.INNER_ALPHA), 0f, 0.5f), alphaEdge * 0.8f,
                fresnelPower, fresnelDivis,
                emitBody * 0.3f, emitEdge * 0.5f,
                bloom, bloomBody,
                opacity, coreWhite,
                taper, tip * 0.5f,
                poleCalm, lowerHalf * k, baseFadeLo, baseFadeHi,
                sideUpDir, crownKnee, crownSoft,
                peakWeight, bottomRim,
                cel, celRim, celLight, celBody);
    }

    /** No profile: every named value stays at its baked default. */
    public static AuraFlameParams neutral() {
        // seconds has no effect here because a null profile gives mix 0 and powerFactor 1.
        return from(null, 0f);
    }

    /**
     * The profile's pulsed power relative to the calm baseline, weighted by
     * {@code PROFILE_MIX}; 1 is neutral. Shared with
     * {@link AuraFlameGroundRenderer} so the ground ring scales with the body.
     */
    public static float powerFactor(AuraProfile profile, float seconds) {
        if (profile == null) return 1f;
        // A mix above 1 extrapolates past the profile's value.
        float mix = Mth.clamp(t(AuraFlameTuning.Param.PROFILE_MIX), 0f, 3f);
        // The 0.86 floor keeps powerF at 1 or above. For example, a pulsed size of 1.29 at mix 1
        // gives 1.5.
        float powerF = Math.max(profile.pulsedSize(seconds), 0.86f)
                / 0.86f;
        return Mth.lerp(mix, 1f, Mth.clamp(powerF, 0.8f, 3.5f));
    }

    /** The absolute size multiplier (also scales the ground ring). */
    public static float sizeScale(float powerF) {
        float growth = t(AuraFlameTuning.Param.POWER_GROWTH);
        // Config-adjustable growth, applied only above neutral.
        if (powerF > 1f) growth *= ClientConfig.auraPowerGrowthFactor();
        return t(AuraFlameTuning.Param.SIZE) * (1f + growth * (powerF - 1f));
    }

    /**
     * Builds the parameters from a profile; {@code null} keeps the defaults.
     * {@code seconds} drives the profile's pulsed size.
     */
    public static AuraFlameParams from(AuraProfile profile, float seconds) {
        // The profile modulates flame parameters weighted by PROFILE_MIX;
        // at 0 every named value stays at its baked constant.
        float mix = profile == null ? 0f : Mth.clamp(t(AuraFlameTuning.Param.PROFILE_MIX), 0f, 3f);

        float dSpike = 0f, dTurb = 0f, dSpread = 0f;
        float massF = 1f, heightF = 1f, densF = 1f, powerF = 1f, opacity = 1f;
        float coreWhite = 0f;
        if (profile != null) {
            // Deltas and ratios against the calm baseline.
            dSpike = profile.spike() - 0.52f;
            dTurb = profile.turbulence() - 0.12f;
            dSpread = profile.spread() - 0.03f;
            massF = profile.mass() / 0.72f;
            heightF = profile.height() / 1.18f;
            densF = profile.density() / 0.9f;
            powerF = powerFactor(profile, seconds);
            opacity = profile.alpha() / 1.1800001f;
            // White core from the profile's core value.
            coreWhite = Mth.clamp((profile.core() - 0.25f) / 0.3f, 0f, 1f) * 0.15f;
        }
        // Scale all deltas by the mix weight.
        dSpike *= mix; dTurb *= mix; dSpread *= mix;
        // The clamp applies before the lerp, so a mix above 1 can exceed the range. For example,
        // mix 2 with massF 1.4 gives 1.8.
        massF = Mth.lerp(mix, 1f, Mth.clamp(massF, 0.5f, 1.4f));
        heightF = Mth.lerp(mix, 1f, Mth.clamp(heightF, 0.5f, 1.7f));
        densF = Mth.lerp(mix, 1f, Mth.clamp(densF, 0.5f, 2.2f));
        opacity = Mth.lerp(mix, 1f, Mth.clamp(opacity, 0.6f, 1.2f));
        coreWhite *= mix;

        // Character (spike sharpens, turbulence churns, spread slants).
        float peaks = Math.round(Mth.clamp(t(AuraFlameTuning.Param.PEAKS) * (1f + 0.8f * dSpike), 4f, 20f));
        // This is 1 at or above the baseline spike. For example, dSpike -0.2 gives 0.7.
        float sharp = Mth.clamp(1f + 1.5f * dSpike, 0f, 1f);
        float speed = t(AuraFlameTuning.Param.SPEED) * Mth.clamp(1f + 1.5f * dTurb, 0.5f, 2.5f);
        float detail = t(AuraFlameTuning.Param.DETAIL) * Mth.clamp(1f + 2f * dTurb, 0.4f, 3f);
        float streak = Mth.clamp(t(AuraFlameTuning.Param.STREAK) * (1f + 1f * dTurb), 0f, 1f);

        // One size number scales the magnitudes.
        float scale = sizeScale(powerF);

        // World extent / shape.
        float radius = t(AuraFlameTuning.Param.RADIUS) * Mth.clamp(1f + 0.6f * dSpread, 0.8f, 1.6f) * scale;
        float upDir = Mth.clamp(t(AuraFlameTuning.Param.UP_DIR) - 0.6f * dSpread, 0.1f, 0.95f);
        float sideUpDir = Mth.clamp(t(AuraFlameTuning.Param.SIDE_UP_DIR) - 0.6f * dSpread, 0.05f, 0.95f);
        // Height counts at half weight. For example, heightF 1.7 gives 1.35.
        float halfHeight = t(AuraFlameTuning.Param.HALF_HEIGHT) * Mth.lerp(0.5f, 1f, heightF) * scale;
        float centerY = t(AuraFlameTuning.Param.CENTER_Y) * scale;

        // Amplitude also gains 20% of the power above neutral on top of scale.
        float amp = t(AuraFlameTuning.Param.AMP) * Mth.lerp(0.8f, 1f, heightF) * scale * (1f + 0.2f * (powerF - 1f));
        float topBoost = t(AuraFlameTuning.Param.TOP_BOOST) * heightF;
        float freqY = t(AuraFlameTuning.Param.FREQ_Y) * densF;

        float bloom = t(AuraFlameTuning.Param.BLOOM) * Mth.lerp(0.5f, 1f, densF);
        float alphaCenter = t(AuraFlameTuning.Param.ALPHA_CENTER) * massF;
        float alphaEdge = Mth.clamp(t(AuraFlameTuning.Param.ALPHA_EDGE) * Mth.lerp(0.5f, 1f, massF), 0f, 1f);

        float taper = Mth.clamp(t(AuraFlameTuning.Param.TAPER) - 0.8f * dSpread, 0f, 1f);
        float tip = t(AuraFlameTuning.Param.TIP) * heightF * scale;

        return new AuraFlameParams(
                radius, halfHeight, centerY,
                amp, topBoost,
                peaks, sharp, freqY,
                speed, detail, streak, upDir,
                alphaCenter, alphaEdge, t(AuraFlameTuning.Param.FRESNEL_POWER),
                t(AuraFlameTuning.Param.FRESNEL_DIVIS),
                t(AuraFlameTuning.Param.EMIT_BODY), t(AuraFlameTuning.Param.EMIT_EDGE),
                bloom, t(AuraFlameTuning.Param.BLOOM_BODY),
                opacity, coreWhite,
                taper, tip,
                t(AuraFlameTuning.Param.POLE_CALM), t(AuraFlameTuning.Param.LOWER_HALF) * scale,
                t(AuraFlameTuning.Param.BASE_FADE_LO), t(AuraFlameTuning.Param.BASE_FADE_HI),
                sideUpDir,
                t(AuraFlameTuning.Param.CROWN_KNEE),
                t(AuraFlameTuning.Param.CROWN_SOFT), t(AuraFlameTuning.Param.PEAK_WEIGHT),
                t(AuraFlameTuning.Param.BOTTOM_RIM),
                t(AuraFlameTuning.Param.CEL), t(AuraFlameTuning.Param.CEL_RIM),
                t(AuraFlameTuning.Param.CEL_LIGHT), t(AuraFlameTuning.Param.CEL_BODY));
    }

}
