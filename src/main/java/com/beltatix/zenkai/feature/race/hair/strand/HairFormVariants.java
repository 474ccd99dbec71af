package com.beltatix.zenkai.feature.race.hair.strand;

import com.beltatix.zenkai.feature.forms.FormDef;

import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Mapeo forma de Zenkai → variante de hebras a dibujar. Fuente única para elegir qué
 *  variante corresponde a cada forma. */
public final class HairFormVariants {
    private HairFormVariants() {}

    public enum Variant {
        BASE, SSJ, SSJ2, SSJ3, SSJ4;
        /** Sufijo para nombres e ids: { BASE → "", SSJ → "_ssj", ... }. */
        public String suffix() { return this == BASE ? "" : "_" + name().toLowerCase(Locale.ROOT); }
    }

    /**
     * Keys are full "namespace:path" strings matched against ResourceLocation.toString().
     * Map.ofEntries rejects duplicate keys when the class loads. No entry maps to BASE.
     */
    public static final java.util.Map<String, Variant> FORMS = java.util.Map.ofEntries(
        java.util.Map.entry("zenkai:ssj1", Variant.SSJ),
        java.util.Map.entry("zenkai:ssj2", Variant.SSJ2),
        java.util.Map.entry("zenkai:ssj3", Variant.SSJ3),
        java.util.Map.entry("zenkai:ssj4", Variant.SSJ4),
        // Las escalas comparten el pelo del Super Saiyajin.
        java.util.Map.entry("zenkai:ssj_blue", Variant.SSJ),
        java.util.Map.entry("zenkai:ssj_rose", Variant.SSJ),
        java.util.Map.entry("zenkai:ssj_blue_evolution", Variant.SSJ),
        java.util.Map.entry("zenkai:ssj_rose_evolution", Variant.SSJ),
        // Transformación Bestia.
        java.util.Map.entry("zenkai:beast", Variant.SSJ2),
        // Verde y verde_max: también escalas.
        java.util.Map.entry("zenkai:ssj_green", Variant.SSJ),
        java.util.Map.entry("zenkai:ssj_green_max", Variant.SSJ)
    );

    /** Variante deseada para una forma (null/desconocida → BASE). Sigue el
     *  {@code hairStyle} de las fichas hasta un ancla conocida (acotado contra ciclos). */
    public static Variant wanted(@Nullable ResourceLocation formId) { return wanted(formId, 0); }
    private static Variant wanted(@Nullable ResourceLocation formId, int depth) {
        if (formId == null) return Variant.BASE;
        // A direct entry here wins over the form's own hairStyle reference.
        Variant v = FORMS.get(formId.toString());
        if (v != null) return v;
        var d = FormDef.get(formId);
        // The depth cap allows at most three hops from the starting form. For example, a→b→c→d
        // resolves if d is listed, but one more hop returns BASE.
        if (d == null || d.hairStyle().isEmpty() || depth >= 3) return Variant.BASE;
        ResourceLocation ref = ResourceLocation.tryParse(d.hairStyle());
        // A self-reference stops here at once. Longer cycles end through the depth cap.
        if (ref == null || ref.equals(formId)) return Variant.BASE;
        return wanted(ref, depth + 1);
    }

    /** Variante a usar: la deseada si esa variante existe en el personaje; si no, la más
     *  alta disponible por debajo (SSJ4 sin set → SSJ; luego SSJ3→SSJ2→SSJ→BASE). */
    public static Variant available(StrandSet.Variants v, Variant wanted) {
        // A missing SSJ4 jumps straight to SSJ, skipping SSJ3 and SSJ2. Any other missing variant
        // steps down one ordinal at a time until one exists or BASE is reached.
        Variant w = wanted == Variant.SSJ4 && v.ssj4() == null ? Variant.SSJ : wanted;
        while (w != Variant.BASE && get(v, w) == null) w = Variant.values()[w.ordinal() - 1];
        return w;
    }

    /** El set de esa variante, o null si el personaje no la tiene. */
    @Nullable
    public static StrandSet get(StrandSet.Variants v, Variant w) {
        return switch (w) {
            case BASE -> v.base();
            case SSJ -> v.ssj();
            case SSJ2 -> v.ssj2();
            case SSJ3 -> v.ssj3();
            case SSJ4 -> v.ssj4();
        };
    }
}
