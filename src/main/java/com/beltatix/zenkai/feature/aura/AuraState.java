package com.beltatix.zenkai.feature.aura;

/** La base adimensional del aura que deriva {@link AuraFormula#state}; todo en 0..1. */
public record AuraState(float release, float tension, float refine, float energy, float presence,
                        float chaos, float chaosVisual, float instability, float kaiokenIntensity,
                        float turbo) {

    /** Sin poder liberado no hay aura que dibujar. */
    public boolean isVisible() {
        return release > 0.01f;
    }
}
