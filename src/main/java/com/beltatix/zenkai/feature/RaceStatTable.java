package com.beltatix.zenkai.feature;

import java.util.EnumMap;
import java.util.Map;

/** Atributos base de cada raza, en el orden de {@link ZenkaiAttributes}. */
public final class RaceStatTable {

    private RaceStatTable() {}

    //                                           STR CON DEX WIL SPI MIND
    private static final Map<Race, int[]> BASE = new EnumMap<>(Map.of(
            Race.ARCOSIAN, new int[] { 9,  9, 10, 10, 10,  8},
            Race.HUMAN,    new int[] { 8,  8, 10,  9,  9, 12},
            Race.MAJIN,    new int[] { 8, 12,  8,  9, 10,  9},
            Race.NAMEKIAN, new int[] { 8, 10,  8,  9, 11, 10},
            Race.SAIYAN,   new int[] {10, 10,  9, 10,  8,  7}));

    /** Copia de los atributos base de la raza; sin raza, todo a 0. */
    public static int[] baseAttributes(Race race) {
        // A copy, so callers may write into it without touching the table.
        int[] b = race == null ? null : BASE.get(race);
        return b == null ? new int[ZenkaiAttributes.values().length] : b.clone();
    }
}
