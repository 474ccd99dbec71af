package com.beltatix.zenkai.client.gui;

/** Colores de alineamiento (hostil ↔ amistoso) mezclados por canal RGB. */
public final class AlignmentPalette {

    private AlignmentPalette() {}

    /** Mezcla lineal de {@code a} hacia {@code b} en {@code t} (0..1); el alfa de {@code a} se conserva. */
    public static int lerpRgb(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int gr = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (a & 0xFF000000) | (r << 16) | (gr << 8) | bl;
    }
}
