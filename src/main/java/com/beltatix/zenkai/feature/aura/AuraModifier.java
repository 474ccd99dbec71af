package com.beltatix.zenkai.feature.aura;

/** Ajuste de especie o de tipo sobre el perfil: deltas y ganancias que la fórmula aplica. */
public record AuraModifier(float dMass, float dSpike, float dTurb,
                           float dSpread, float dHeight, float dDensity,
                           float turbGain, float spreadGain,
                           float pulseHzGain, float pulseAmpGain,
                           boolean additiveGlow, boolean electricSparks, boolean fireEmbers) {

    public static final AuraModifier NONE = new AuraModifier(0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 1f,
            false, false, false);

    /** Compone dos ajustes: los deltas se suman, las ganancias se multiplican, las banderas se unen. */
    public AuraModifier plus(AuraModifier o) {
        if (o == null) return this;
        return new AuraModifier(dMass + o.dMass, dSpike + o.dSpike, dTurb + o.dTurb,
                dSpread + o.dSpread, dHeight + o.dHeight, dDensity + o.dDensity,
                turbGain * o.turbGain, spreadGain * o.spreadGain,
                pulseHzGain * o.pulseHzGain, pulseAmpGain * o.pulseAmpGain,
                additiveGlow || o.additiveGlow, electricSparks || o.electricSparks, fireEmbers || o.fireEmbers);
    }
}
