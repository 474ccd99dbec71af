package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Decodificador multi-código: detecta el formato (DMZ o DBC) y devuelve las variantes
 *  acotadas junto con las advertencias para el jugador. */
public final class HairCodes {
    private HairCodes() {}

    public enum Format {
        DMZ("DragonMineZ"),
        DBC("Dragon Block C");
        public final String display;
        Format(String display) { this.display = display; }
    }

    /** Resultado: el formato y las variantes clampeadas + las advertencias acumuladas. */
    public record Decoded(Format format, StrandSet.Variants variants, List<Component> warnings) {}

    /** Detecta el formato o lanza "código no reconocido". */
    public static Format detect(String code) throws HairCodeException {
        // Whitespace is stripped before detection, so a code pasted with spaces or line breaks
        // still matches. A code made only of whitespace fails as "empty".
        String c = DmzHairCodec.stripWhitespace(code);
        if (c.isEmpty()) throw new HairCodeException("empty");
        // DMZ is checked first, so a string that passes both checks is decoded as DMZ.
        if (DmzHairCodec.looksLike(c)) return Format.DMZ;
        if (DbcHairCodec.looksLike(c)) return Format.DBC;
        throw new HairCodeException("unknown_format", 786);
    }

    /** Decodifica un código de cualquier formato soportado (todas las variantes SSJ),
     *  aplica los límites y reúne las advertencias (sin duplicados). */
    public static Decoded decode(String code) throws HairCodeException {
        List<Component> warnings = new ArrayList<>();
        Format format = detect(code);
        StrandSet.Variants raw = switch (format) {
            case DMZ -> DmzHairCodec.decode(code, warnings::add);
            case DBC -> DbcHairCodec.decodeVariants(code, warnings::add);
        };
        StrandSet base = StrandLimits.clamp(raw.base(), warnings::add);
        // Only the base is mandatory. An empty base after clamping aborts the decode, while an
        // empty SSJ variant just becomes null.
        if (base.isEmpty()) throw new HairCodeException("no_strands");
        StrandSet.Variants clamped = new StrandSet.Variants(base,
                clampOrNull(raw.ssj(), warnings), clampOrNull(raw.ssj2(), warnings),
                clampOrNull(raw.ssj3(), warnings), clampOrNull(raw.ssj4(), warnings));
        return new Decoded(format, clamped, Collections.unmodifiableList(dedupe(warnings)));
    }

    /** Acota una variante; si tras acotar quedó vacía, la descarta. */
    private static StrandSet clampOrNull(StrandSet s, List<Component> warnings) {
        if (s == null) return null;
        StrandSet c = StrandLimits.clamp(s, warnings::add);
        return c.isEmpty() ? null : c;
    }

    /** Consolida advertencias repetidas: la misma advertencia de varias variantes se
     *  muestra una sola vez. */
    private static List<Component> dedupe(List<Component> in) {
        List<Component> out = new ArrayList<>();
        // Keeps the order in which warnings first appear. Duplicates are decided by
        // Component.equals.
        for (Component s : in) if (!out.contains(s)) out.add(s);
        return out;
    }
}
