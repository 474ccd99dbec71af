package com.beltatix.zenkai.feature.aura;

/**
 * The declarative render profile for one aura channel — what to draw, never the math that derived it.
 * All floats are dimensionless render parameters ready for the renderer; immutable so the renderer
 * reads a stable value.
 *
 * <p>Fields (curve family that feeds each, for reference):
 * <ul>
 *   <li>{@code mass}      — low=gas-light, high=solid.                                     [control,chaos]</li>
 *   <li>{@code spike}     — surface spikiness.                                             [presence]</li>
 *   <li>{@code turbulence}— noise/turbulence amount.                                       [chaos,instab,kaiok]</li>
 *   <li>{@code spread}    — warp / transverse bulge width.                                 [chaos,instab,kaiok]</li>
 *   <li>{@code height}    — flame envelope height factor.                                  [release]</li>
 *   <li>{@code density}   — count/density multiplier on particles.                         [presence]</li>
 *   <li>{@code pulseHz}/{@code pulseAmp} — Kaioken pulse rate / amplitude.                [kaioken]</li>
 *   <li>{@code frameTicks} — main-body frame timing, within [1,3] ticks.</li>
 *   <li>{@code groundSpin} — ground spin (degrees).                                        [presence]</li>
 *   <li>{@code size/alpha/core/wisps/sparksPerSecond/ground} — render-parameter mix (a derived-state
 *       blend, not a single curve family) mapped to particle/glow strength.</li>
 *   <li>{@code additiveGlow/electricSparks/fireEmbers} — capability flags taken from the modifier.</li>
 * </ul>
 */
public record AuraProfile(
        float mass, float spike, float turbulence, float spread, float height, float density,
        float pulseHz, float pulseAmp, float frameTicks, float groundSpin,
        float size, float alpha, float core, int wisps, float sparksPerSecond, float ground,
        boolean additiveGlow, boolean electricSparks, boolean fireEmbers) {

    /** Invisible profile: zero size, alpha, core, wisps, sparks and ground. */
    public static final AuraProfile OFF = new AuraProfile(0.72f, 0.52f, 0.12f, 0.03f, 1.18f, 0.9f, 0.6f, 0.04f,
            2.2f, 14f, 0f, 0f, 0f, 0, 0f, 0f, false, false, false);

    /**
     * Every construction passes through these clamps, including faded copies and OFF, so callers
     * may pass raw formula output.
     */
    public AuraProfile {
        mass = AuraTuning.clamp(mass, 0.05f, 1f);
        spike = AuraTuning.clamp(spike, 0f, 1f);
        turbulence = AuraTuning.clamp(turbulence, 0f, 1f);
        spread = AuraTuning.clamp(spread, 0f, 0.9f);
        height = AuraTuning.clamp(height, 0.5f, 2f);
        density = AuraTuning.clamp(density, 0.4f, 2f);
        pulseHz = AuraTuning.clamp(pulseHz, 0.05f, 12f);
        pulseAmp = AuraTuning.clamp(pulseAmp, 0f, 0.6f);
        frameTicks = AuraTuning.clamp(frameTicks, 1f, 3f);
        groundSpin = AuraTuning.clamp(groundSpin, 0f, 360f);
        size = AuraTuning.clamp(size, 0f, 3f);
        alpha = AuraTuning.clamp(alpha, 0f, 2.5f);
        core = AuraTuning.clamp(core, 0f, 1.5f);
        // The wisp count is kept between 0 and 256.
        wisps = Math.max(0, Math.min(256, wisps));
        sparksPerSecond = AuraTuning.clamp(sparksPerSecond, 0f, 200f);
        ground = AuraTuning.clamp01(ground);
    }

    /** Visibility gate — below this the column has nothing to draw. */
    public boolean isVisible() {
        // OFF always fails this check because its size and alpha are both zero.
        return size > 0.01f && alpha > 0.01f;
    }

    /** A copy with alpha/core/wisps/sparks/ground scaled by {@code frac} (0..1) — the fade-out frame. */
    public AuraProfile faded(float frac) {
        // Size is left unscaled, so the fade only dims the aura and thins its particles. An
        // out-of-range frac is still clamped by the constructor: a negative frac zeroes alpha,
        // core, sparks and ground, and wisps drop to 0. Example: 24 wisps at frac 0.5 gives 12.
        return new AuraProfile(mass, spike, turbulence, spread, height, density, pulseHz, pulseAmp,
                frameTicks, groundSpin,
                size, alpha * frac, core * frac, Math.round(wisps * frac),
                sparksPerSecond * frac, ground * frac,
                additiveGlow, electricSparks, fireEmbers);
    }

    /**
     * The size pulsed by the sine strobe at a given animation {@code seconds}, using
     * {@code pulseHz} and {@code pulseAmp}.
     */
    public float pulsedSize(float seconds) {
        // Since pulseAmp is at most 0.6, the result ranges from 0.4 to 1.6 times size, with a
        // period of 1 / pulseHz seconds. This value is not reclamped, so it can exceed 3. Example:
        // an amplitude of 0.12 gives ±12%.
        return size * (1f + pulseAmp * (float) Math.sin(seconds * pulseHz * 2f * Math.PI));
    }
}
