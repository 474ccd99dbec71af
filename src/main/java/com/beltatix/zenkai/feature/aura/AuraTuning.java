package com.beltatix.zenkai.feature.aura;

/** Curvas y límites compartidos por la fórmula del aura. */
public final class AuraTuning {

    private AuraTuning() {}

    public static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public static float clamp01(float v) {
        return clamp(v, 0f, 1f);
    }

    /** Hermite 0..1 de una entrada que se recorta antes. */
    public static float smoothstep(float x) {
        float t = clamp01(x);
        return t * t * (3f - 2f * t);
    }

    /** Ticks por fotograma del cuerpo: 3 en calma, hacia 1 con turbulencia y presencia. */
    public static float frameTicks(float turbulence, float presence) {
        return clamp(3f - 1.2f * clamp01(turbulence) - 0.8f * clamp01(presence), 1f, 3f);
    }

    /** Giro del anillo del suelo en grados: crece con la presencia. */
    public static float groundSpin(float presence) {
        return 14f + 46f * clamp01(presence);
    }
}
