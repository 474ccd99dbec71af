package com.beltatix.zenkai.feature.race;

/** El pasivo de cada raza (nodo race_<raza> del árbol). Sus miembros llegan con sus llamadores. */
public final class RacePassives {
    private RacePassives() {}
}
