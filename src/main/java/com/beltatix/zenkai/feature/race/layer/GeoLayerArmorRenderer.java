package com.beltatix.zenkai.feature.race.layer;

/** Tinte de las piezas de raza mientras se pinta un fantasma de la estela (ARGB); 0 = sin tinte. */
public final class GeoLayerArmorRenderer {

    private GeoLayerArmorRenderer() {}

    public static int ghostArgb;
}
