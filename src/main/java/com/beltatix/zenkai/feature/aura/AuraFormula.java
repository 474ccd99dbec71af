package com.beltatix.zenkai.feature.aura;

/**
 * Pure, declarative aura formula. {@link #state} derives the basis from the relevant numeric inputs;
 * {@link #profile} maps state + species modifier to render parameters. No Minecraft types and no
 * in-place mutation.
 */
public final class AuraFormula {

    private AuraFormula() {}

    /** The numeric inputs → the shared dimensionless basis. */
    public static AuraState state(long plApparent, long plFloor, long plCeil,
                                  int powerPercent, int maxPowerPercent, int kiControlLevel,
                                  float kiFraction, float kaiokenIntensity, float turbo) {
        // Release is measured against a fixed 100 scale, while tension is measured against the
        // player's maximum. For example, power 150 of max 200 gives release 1.0 after clamping and
        // tension 0.75. Math.max(1, ...) guards against a zero or negative maximum.
        float release = AuraTuning.clamp01(powerPercent / 100f);
        float tension = AuraTuning.clamp01((float) powerPercent / Math.max(1, maxPowerPercent));
        // A control level of 10 or more gives full refinement.
        float refine = AuraTuning.clamp01(kiControlLevel / 10f);
        float ki = AuraTuning.clamp01(kiFraction);
        // Energy stays at 0.15 or above even with empty ki.
        float energy = 0.15f + 0.85f * ki;
        // Instability rises smoothly as ki drops below a quarter.
        float instability = AuraTuning.smoothstep(
                (0.25f - ki) / 0.25f);
        float presence = presence(plApparent, plFloor, plCeil);
        // Chaos is zero at full refinement or at zero tension.
        float chaos = tension * (1f - refine);
        // Visual chaos keeps 35% of the raw chaos even at zero presence.
        float chaosVisual = chaos * (0.35f + 0.65f * presence);
        return new AuraState(release, tension, refine, energy, presence, chaos, chaosVisual,
                instability, AuraTuning.clamp01(kaiokenIntensity), AuraTuning.clamp01(turbo));
    }

    /** {@code presence} = log-fraction of apparent PL within the form's floor→ceiling (0=baseline, 1=peak). */
    public static float presence(long plApparent, long plFloor, long plCeil) {
        // Clamping to 1 keeps log10 away from zero or negative values. A ceiling below 10 is
        // raised to 10.
        double lo = Math.log10(Math.max(1L, plFloor));
        double hi = Math.log10(Math.max(10L, plCeil));
        // Presence is 0 when the floor is at or above the ceiling. Example: floor 1000, ceiling
        // 100000 and apparent 10000 give (4 - 3) / (5 - 3) = 0.5.
        if (hi - lo < 1e-6) return 0f;
        double v = Math.log10(Math.max(1L, plApparent));
        return AuraTuning.clamp01((float) ((v - lo) / (hi - lo)));
    }

    /**
     * derived state + species modifier → render profile. Each output blends its own basis and
     * modifier terms.
     */
    public static AuraProfile profile(AuraState st, AuraModifier mods) {
        // A null modifier is treated as NONE.
        AuraModifier m = (mods == null) ? AuraModifier.NONE : mods;

        // Mass — control raises it, visual chaos lowers it.
        float mass = (0.72f + m.dMass())
                * (0.82f + 0.26f * st.refine() - 0.16f * st.chaosVisual());

        // Surface spikiness — grows with presence.
        float spike = 0.52f + m.dSpike() + 0.22f * st.presence();

        // Turbulence/noise — driven by visual chaos, instability and Kaioken.
        float turbReactive = 0.38f * st.chaosVisual()
                + 0.18f * st.instability()
                + 0.3f * st.kaiokenIntensity();
        float turbulence = 0.12f + m.dTurb() + turbReactive * m.turbGain();

        // Warp/spread width — driven by visual chaos, instability and Kaioken.
        float spreadReactive = 0.42f * st.chaosVisual()
                + 0.14f * st.instability()
                + 0.26f * st.kaiokenIntensity();
        float spread = 0.03f + m.dSpread() + spreadReactive * m.spreadGain();

        // Flame envelope height — reshaped by power release.
        float height = (1.18f + m.dHeight())
                * (0.86f + 0.28f * st.release());

        // Density multiplier — grows with presence.
        float density = (0.9f + m.dDensity())
                * (0.78f + 0.67f * st.presence());

        // Pulse — rate and amplitude climb with Kaioken.
        float pulseHz = (0.6f + 0.4f * st.kaiokenIntensity())
                * m.pulseHzGain();
        float pulseAmp = (0.04f + 0.08f * st.kaiokenIntensity())
                * m.pulseAmpGain();

        // Frame timing.
        float frameTicks = AuraTuning.frameTicks(AuraTuning.clamp(turbulence, 0f, 1f), st.presence());
        float groundSpin = AuraTuning.groundSpin(st.presence());

        // Particles / visual feedback.
        float size = getSize(st);

        float alpha = (0.72f + 0.46f * st.energy())
                * (1f + 0.15f * st.turbo());
        float core = 0.35f * (0.72f + 0.56f * st.energy())
                * (1f + 0.3f * st.turbo());
        // This gives a range of 6 to 24 wisps.
        int wisps = Math.round(6f + 18f * st.presence());
        float sparksPerSecond = 14f * st.presence() * st.tension()
                * (1f + 2.5f * st.kaiokenIntensity());
        // The value is quadratic in presence, so the ground effect stays faint until presence is
        // high.
        float ground = st.presence() * st.presence() * st.release();

        return new AuraProfile(mass, spike, turbulence, spread, height, density, pulseHz, pulseAmp,
                frameTicks, groundSpin, size, alpha, core, wisps, sparksPerSecond, ground,
                m.additiveGlow(), m.electricSparks(), m.fireEmbers());
    }

    /** Aura size from presence, release, energy, turbo and Kaioken; never below the base size. */
    private static float getSize(AuraState st) {
        float size = 0.86f * (1f
                + 0.9f * st.presence())
                * (0.35f + 0.65f * st.release())
                * (0.58f + 0.42f * st.energy())
                * (1f + 0.22f * st.turbo())
                * (1f + 0.1f * st.kaiokenIntensity());
        // The result never drops below the base size, even at zero release or energy.
        size = Math.max(0.86f, size);
        return size;
    }
}
