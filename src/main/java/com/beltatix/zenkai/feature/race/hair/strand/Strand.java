package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.List;

/** Una hebra: su ancla (posición, rotación, orden de rotación y escala) y sus segmentos. */
public record Strand(
        float ax, float ay, float az, float rx, float ry, float rz,
        RotationOrder order, float sx, float sy, float sz,
        List<Segment> segments, int rgb,
        /** -1 = sin clave (pelo base). */
        int key,
        /** -1 = sin color de punta; si no, el RGB de la punta. */
        int tipRgb) {

    /** Orden de aplicación de las rotaciones Euler. */
    public enum RotationOrder { XYZ, ZYX }

    /** Copia defensiva de los segmentos. */
    public Strand {
        // The record always holds an unmodifiable list. List.copyOf throws on a null list or null
        // elements.
        segments = List.copyOf(segments);
    }

    /** Sin clave ni tip. */
    public Strand(float ax, float ay, float az, float rx, float ry, float rz,
                  RotationOrder order, float sx, float sy, float sz, List<Segment> segments, int rgb) {
        // -1 for both key and tipRgb means none.
        this(ax, ay, az, rx, ry, rz, order, sx, sy, sz, segments, rgb, -1, -1);
    }

    /** Con clave y sin tip. */
    public Strand(float ax, float ay, float az, float rx, float ry, float rz,
                  RotationOrder order, float sx, float sy, float sz, List<Segment> segments,
                  int rgb, int key) {
        this(ax, ay, az, rx, ry, rz, order, sx, sy, sz, segments, rgb, key, -1);
    }

    /** Copia con otra clave. */
    public Strand withKey(int newKey) {
        // Copies keep every other field. Segments pass through the canonical constructor and are
        // copied again.
        return new Strand(ax, ay, az, rx, ry, rz, order, sx, sy, sz, segments, rgb, newKey, tipRgb);
    }

    /** Copia con otro color de punta. */
    public Strand withTip(int newTipRgb) {
        return new Strand(ax, ay, az, rx, ry, rz, order, sx, sy, sz, segments, rgb, key, newTipRgb);
    }

    /** True si la hebra, su punta o alguno de sus segmentos trae color propio. */
    public boolean hasColors() {
        // Any value ≥ 0 counts as a color, including black (0). Only negative values mean none.
        if (rgb >= 0 || tipRgb >= 0) return true;
        for (Strand.Segment g : segments) if (g.rgb() >= 0) return true;
        return false;
    }

    /** Segmento: traslación, rotación Euler, caja y color opcional. */
    public record Segment(
            float tx, float dy, float tz, float cx, float cy, float cz,
            float w, float d, float y0, float y1,
            /** -1 hereda el color de la hebra; >=0 = color propio del segmento. */
            int rgb) {

        public Segment(float tx, float dy, float tz, float cx, float cy, float cz,
                       float w, float d, float y0, float y1) {
            // Without an explicit color the segment inherits the strand's color (-1).
            this(tx, dy, tz, cx, cy, cz, w, d, y0, y1, -1);
        }

        /** Sin traslación en X/Z y sin color. */
        public Segment(float dy, float cx, float cy, float cz, float w, float d, float y0, float y1) {
            // Sets tx and tz to 0 and leaves the segment without its own color.
            this(0f, dy, 0f, cx, cy, cz, w, d, y0, y1, -1);
        }

        public boolean hasRotation() {
            // Uses exact comparison. -0f == 0f is true, so a negative zero counts as no rotation.
            return cx != 0f || cy != 0f || cz != 0f;
        }
    }

    /** Escala uniforme en los tres ejes. */
    public boolean uniformScale() {
        // Uses exact float equality with no tolerance, so nearly equal scales count as
        // non-uniform.
        return sx == sy && sy == sz;
    }
}
