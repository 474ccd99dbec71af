/*
 * Scales each RGB channel of the base by tone/ref, caps it at 255, and repacks the channels
 * without alpha.
 */
package com.beltatix.zenkai.feature.race.layer;

public final class LayerTone {
    private LayerTone() {}

    /** Factor = tono / ref por canal, aplicado sobre la base y limitado a 255. */
    public static int apply(int baseRgb, int toneRgb, int refRgb) {
        int r = channel(baseRgb, toneRgb, refRgb, 16);
        int g = channel(baseRgb, toneRgb, refRgb, 8);
        int b = channel(baseRgb, toneRgb, refRgb, 0);
        return (r << 16) | (g << 8) | b;
    }

    private static int channel(int base, int tone, int ref, int shift) {
        int b = (base >> shift) & 0xFF;
        int t = (tone >> shift) & 0xFF;
        int r = (ref >> shift) & 0xFF;
        // A zero reference channel would divide by zero, so the tone channel is used as is. For
        // example, base 100, tone 200 and ref 100 give 200, while base 200 gives 400, capped to
        // 255.
        if (r == 0) return t;
        return Math.min(255, Math.round(b * (float) t / r));
    }
}
