package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.feature.ZenkaiAttributes;

import java.util.EnumMap;

/**
 * Un arquetipo de entidad ({@code data/<ns>/zenkai_archetypes/<id>.json}): el reparto relativo de
 * los atributos base ({@code shape}) y los multiplicadores de cuerpo y ki.
 */
public record EntityArchetype(String name, EnumMap<ZenkaiAttributes, Double> shape, double bodyMult, double kiMult) {

    /** Peso del atributo en el reparto; sin reparto definido, todos pesan igual. */
    public double weight(ZenkaiAttributes a) {
        if (shape.isEmpty()) return 1.0;
        return Math.max(0.0, shape.getOrDefault(a, 0.0));
    }
}
