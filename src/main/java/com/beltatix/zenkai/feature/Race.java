package com.beltatix.zenkai.feature;

/** Las razas jugables. */
public enum Race {
    ARCOSIAN,
    HUMAN,
    MAJIN,
    NAMEKIAN,
    SAIYAN
}
